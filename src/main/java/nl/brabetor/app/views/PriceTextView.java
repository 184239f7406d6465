/*
 * Shows a price split across two text views from the inflated price_view layout, with the part up
 * to and including the decimal separator in the first view and the rest in the second.
 */
package nl.brabetor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.brabetor.app.R;
import nl.brabetor.app.helper.DecimalSeparatorHelper;

public class PriceTextView extends LinearLayout {

    public PriceTextView(Context context) {
        super(context);
        init();
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.price_view, this);
    }

    public void initValues(String price) {
        setVisibility(VISIBLE);

        TextView priceItemFirst = findViewById(R.id.price_item_first);
        TextView priceItemSecond = findViewById(R.id.price_item_second);

        // split treats the separator as a regular expression; with exactly two parts, the first
        // view gets part one plus the single character at that index, so "12,99" with separator
        // "," shows "12," and "99", while any other split shows the whole price and hides the
        // second view.
        String[] parts = price.split(DecimalSeparatorHelper.getSeparator("ZA-"));

        if (parts.length == 2) {
            priceItemFirst.setText(parts[0] + price.charAt(parts[0].length()));
            priceItemSecond.setVisibility(VISIBLE);
            priceItemSecond.setText(parts[1]);
        } else {
            priceItemFirst.setText(price);
            priceItemSecond.setVisibility(GONE);
        }
    }
}
