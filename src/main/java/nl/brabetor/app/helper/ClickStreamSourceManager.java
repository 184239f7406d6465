package nl.brabetor.app.helper;

import nl.brabetor.app.constants.enums.ClickStreamPage;

/**
 * Holds where the user came from, sent as the source of the next click-stream page view. Screens
 * register their page view with the current source and then make themselves the current source.
 * Unset values are DEFAULT / -1 / "" / -1, never null, which ClickStreamHelper leaves out.
 */
public class ClickStreamSourceManager {

    private static ClickStreamSource current = new ClickStreamSource();

    public static ClickStreamSource getCurrentClickStreamSource() {
        return current;
    }

    public static void createAndSetCurrentClickStreamSource(ClickStreamPage page) {
        createAndSetCurrentClickStreamSource(page, -1, "");
    }

    public static void createAndSetCurrentClickStreamSource(ClickStreamPage page, int sourceId) {
        createAndSetCurrentClickStreamSource(page, sourceId, "");
    }

    public static void createAndSetCurrentClickStreamSource(ClickStreamPage page, int sourceId, String sourceSectionName) {
        ClickStreamSource source = new ClickStreamSource();
        source.sourcePage = page;
        source.sourceId = sourceId;
        source.setSourceSectionName(sourceSectionName);
        current = source;
    }

    /** Replaces the section of the current source; its index becomes unset. */
    public static void updateClickStreamSource(String sourceSectionName) {
        updateClickStreamSource(sourceSectionName, -1);
    }

    /** Replaces the section and its 1-based row index of the current source. */
    public static void updateClickStreamSource(String sourceSectionName, int sourceSectionIndex) {
        current.setSourceSectionName(sourceSectionName);
        current.sourceSectionIndex = sourceSectionIndex;
    }

    public static class ClickStreamSource {
        private ClickStreamPage sourcePage = ClickStreamPage.DEFAULT;
        private int sourceId = -1;
        private String sourceSectionName = "";
        private int sourceSectionIndex = -1;

        public ClickStreamPage getSourcePage() {
            return sourcePage;
        }

        public int getSourceId() {
            return sourceId;
        }

        public String getSourceSectionName() {
            return sourceSectionName;
        }

        /** A null name is kept as "" (unset). */
        public void setSourceSectionName(String sourceSectionName) {
            this.sourceSectionName = sourceSectionName != null ? sourceSectionName : "";
        }

        public int getSourceSectionIndex() {
            return sourceSectionIndex;
        }
    }
}
