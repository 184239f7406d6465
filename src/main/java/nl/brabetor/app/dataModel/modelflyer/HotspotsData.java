package nl.brabetor.app.dataModel.modelflyer;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page's hotspots with the page size they are measured in.
 */
public class HotspotsData {
    @SerializedName("hotspots")
    public List<Hotspot> hotspotList;
    @SerializedName("page_width")
    public int pageWidth;
    @SerializedName("page_height")
    public int pageHeight;
}
