package nl.brabetor.app.dataModel.modelflyer;

import com.google.gson.annotations.SerializedName;

/**
 * A tappable rectangle on a page, in the pixel units of HotspotsData.pageWidth/pageHeight.
 * id is the offer behind it; a click opens link instead when id <= 0 or openDirectLink is set.
 * A hotspot with an empty link is neither drawn nor clickable.
 */
public class Hotspot {
    @SerializedName("id")
    public int id;
    @SerializedName("link")
    public String link;
    @SerializedName("open_direct_link")
    public boolean openDirectLink;
    @SerializedName("x1")
    public int x1;
    @SerializedName("y1")
    public int y1;
    @SerializedName("x2")
    public int x2;
    @SerializedName("y2")
    public int y2;
}
