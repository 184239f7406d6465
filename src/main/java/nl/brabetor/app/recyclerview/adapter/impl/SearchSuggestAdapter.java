/*
 * Shows search suggestions on top of HeaderRecyclerAdapter, which supplies header positions and
 * item lookup and calls create and bind. Header rows show section text. TypeFlier items show a
 * title, the period text and a cover image, and every other item shows its name as a word. Word
 * rows pass the clicked item's name to ItemClickListener, while flier rows get no click handler
 * here.
 */
package nl.brabetor.app.recyclerview.adapter.impl;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import nl.brabetor.app.R;
import nl.brabetor.app.dataModel.neww.ItemTypeV2;
import nl.brabetor.app.dataModel.neww.TypeFlier;
import nl.brabetor.app.recyclerview.adapter.base.HeaderRecyclerAdapter;
import nl.brabetor.app.recyclerview.viewholder.BaseViewHolder;

public class SearchSuggestAdapter extends HeaderRecyclerAdapter<ItemTypeV2> {

    public static final int headerLayoutId = R.layout.header_search_item;
    public int textLayoutId = R.layout.search_result_word;
    public int flierLayoutId = R.layout.search_result_flier;

    private ItemClickListener itemClickListener;

    public SearchSuggestAdapter(ItemClickListener itemClickListener) {
        super(headerLayoutId, -1);
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void bindHeader(HeaderRecyclerAdapter.HeaderHolder holder, int position) {
        // Reads the text of the header entry stored for this position in the base class's
        // headerIndex.
        holder.textView.setText(this.headerIndex.get(position).text);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position))
            return headerLayoutId;
        // TypeFlier items get the flier layout and all other items get the word layout. Both are
        // layout ids that create compares against.
        return getItem(position) instanceof TypeFlier?flierLayoutId:textLayoutId;
    }

    @Override
    public RecyclerView.ViewHolder create(View view, int viewType) {
        // Any view type other than the flier layout gets a WordHolder with a click handler.
        if (viewType == flierLayoutId)
            return new FlierHolder(view);
        else {

            WordHolder holder = new WordHolder(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The item is looked up when clicked, and a null item is ignored.
                        ItemTypeV2 item = getItem(holder.getBindingAdapterPosition());
                        if (item != null)
                            itemClickListener.onWordSelected(item.name);
                    }
                }
            });

            return holder;
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, ItemTypeV2 item) {
        if (holder instanceof FlierHolder) {
            FlierHolder flierHolder = (FlierHolder) holder;
            // getItemViewType gives the flier layout only to TypeFlier items, so this cast matches
            // the holder.
            TypeFlier flier = (TypeFlier) item;

            // A flier without a name leaves the title, description and image as they were.
            if (flier.getName() != null) {
                flierHolder.title.setText(flier.getName().trim());

                String desc = "";
                if (flier.getPeriod() != null)
                    desc = flier.getPeriod().getDateDisplay(true);
                // The description is emptied when there is no period or its text is empty.
                if (!TextUtils.isEmpty(desc))
                    flierHolder.description.setText(desc);
                else
                    flierHolder.description.setText(null);

                BaseViewHolder.loadCoverImage(flier, flierHolder.imageView);
            }

        } else if (holder instanceof WordHolder) {
            WordHolder wordHolder = (WordHolder) holder;
            wordHolder.textView.setText(item.name);
        }
    }

    public interface ItemClickListener
    {
        void onWordSelected(String word);
    }

    static class WordHolder extends RecyclerView.ViewHolder {
        TextView textView;

        WordHolder(View view) {
            super(view);
            // The word layout keeps its text in the platform id android.R.id.text1.
            this.textView = view.findViewById(android.R.id.text1);
        }
    }

    public static class FlierHolder extends BaseViewHolder {

        public TextView title;
        public TextView description;
        public ImageView imageView;

        public FlierHolder(View view) {
            super(view);

            this.title = view.findViewById(R.id.name);
            this.description = view.findViewById(R.id.date);
            this.imageView = view.findViewById(R.id.image);
        }

    }
}
