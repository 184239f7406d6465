/*
 * Turns click-stream events (button clicks, impressions and page views) into flat parameter maps
 * and sends them through Api.buttonClick, Api.impression or Api.pageView, keyed by page and event
 * values. Page views read a ClickStreamSource describing where the user came from. Its sentinel
 * values (-1 ids and indexes, empty section names, DEFAULT page) mean absent, and the matching key
 * is left out. Both page-view methods send nothing while App.isAppRelaunched is true. The
 * remaining helpers decide whether a page view should be tracked and map location settings and
 * section aliases to reported strings.
 */
package nl.brabetor.app.helper

import java.util.HashMap

import nl.brabetor.app.application.App
import nl.brabetor.app.constants.enums.ClickStreamButtonLocation
import nl.brabetor.app.constants.enums.ClickStreamEventGroup
import nl.brabetor.app.constants.enums.ClickStreamName
import nl.brabetor.app.constants.enums.ClickStreamPage
import nl.brabetor.app.constants.enums.ClickStreamSourceSection
import nl.brabetor.app.network.manager.Api
import nl.brabetor.app.settings.SettingsLocation

object ClickStreamHelper {
    /**
     * Strings returned by locationSelectionStrategy.
     */
    private const val DEFAULT = "DEFAULT"
    private const val USER_INPUT = "USER_INPUT"

    @JvmStatic
    @JvmOverloads
    fun registerButtonClick(
        name: ClickStreamName,
        id: Int,
        type: String,
        page: ClickStreamPage,
        buttonLocation: ClickStreamButtonLocation,
        pageIndex: Int? = null
    ) {
        // The id is sent as text.
        val params = HashMap<String, Any?>()
        params["id"] = id.toString()
        params["type"] = type
        params["button_location"] = buttonLocation.value

        // pageIndex is treated as zero-based and sent one-based, never below 1: 0 gives "1", 4
        // gives "5", and -3 gives "1" because -2 is raised to 1.
        pageIndex?.let {
            params["pagenumber"] = (it + 1).coerceAtLeast(1).toString()
        }

        // The event name goes in the second slot here, while registerPageView puts the id text
        // there.
        Api.buttonClick(
            page.value,
            name.value,
            params,
        )
    }

    @JvmStatic
    @JvmOverloads
    fun registerButtonClickEventGroup(
        name: ClickStreamName,
        page: ClickStreamPage,
        buttonLocation: ClickStreamButtonLocation,
        eventGroup: ClickStreamEventGroup? = null,
    ) {
        val params = HashMap<String, Any?>()
        params["button_location"] = buttonLocation.value

        // The key is added only when a group is passed and its value is not null, so event_group
        // is absent rather than null.
        eventGroup?.value?.let {
            params["event_group"] = it
        }

        Api.buttonClick(
            page.value,
            name.value,
            params,
        )
    }

    @JvmStatic
    fun registerImpression(name: ClickStreamName, page: ClickStreamPage, eventGroup: ClickStreamEventGroup) {
        val params = HashMap<String, Any?>()
        // Unlike click events, event_group is always present for impressions.
        params["event_group"] = eventGroup.value

        Api.impression(
            page.value,
            name.value,
            params
        )
    }

    @JvmStatic
    fun registerPageViewEventGroup(
        name: ClickStreamName,
        page: ClickStreamPage,
        eventGroup: ClickStreamEventGroup,
        clickStreamSource: ClickStreamSourceManager.ClickStreamSource
    ) {
        // While App.isAppRelaunched is true, nothing is sent and the source is not read.
        if (App.isAppRelaunched) return

        val params = HashMap<String, Any?>()
        params["event_group"] = eventGroup.value

        // The source is always sent here, even when the page is DEFAULT; registerPageView leaves
        // it out in that case.
        params["source"] = clickStreamSource.sourcePage.value

        // A sourceId of 42 is sent as source_id=42 (an Int, not text), while -1 leaves the key
        // out.
        clickStreamSource.sourceId.takeIf { it != -1 }
            ?.let { params["source_id"] = it }

        clickStreamSource.sourceSectionName.takeIf { it.isNotEmpty() }
            ?.let { params["source_section_name"] = it }

        clickStreamSource.sourceSectionIndex.takeIf { it != -1 }
            ?.let { params["source_section_index"] = it }

        Api.pageView(
            page.value,
            name.value,
            params
        )
    }

    @JvmStatic
    @JvmOverloads
    fun registerPageView(
        page: ClickStreamPage,
        clickStreamSource: ClickStreamSourceManager.ClickStreamSource,
        id: Int = -1,
        externalLink: String? = "",
        extraParams: Map<String, Any>? = null
    ) {
        if (App.isAppRelaunched) return

        // Only present values are put into the map. extraParams are added last and overwrite
        // matching keys, so a "source" entry there replaces the one taken from clickStreamSource.
        val params = HashMap<String, Any>()
        clickStreamSource.sourcePage.takeIf { it != ClickStreamPage.DEFAULT }
            ?.let { params["source"] = it.value }

        clickStreamSource.sourceId.takeIf { it != -1 }
            ?.let { params["source_id"] = it }

        clickStreamSource.sourceSectionName.takeIf { it.isNotEmpty() }
            ?.let { params["source_section_name"] = it }

        clickStreamSource.sourceSectionIndex.takeIf { it != -1 }
            ?.let { params["source_section_index"] = it }

        // Both null and "" mean there is no link.
        externalLink?.takeIf { it.isNotEmpty() }
            ?.let { params["external_link"] = it }

        extraParams?.let { params.putAll(it) }

        // The id is sent as text, or as "" when the default -1 is kept.
        Api.pageView(
            page.value,
            if (id != -1) id.toString() else "",
            params
        )
    }

    @JvmStatic
    fun registerSearchImpression(name: ClickStreamName, page: ClickStreamPage, query: String) {
        val params = HashMap<String, Any?>()
        params["query"] = query

        Api.impression(
            page.value,
            name.value,
            params
        )
    }

    /**
     * Returns true when the source section is REOPENED or the source page differs from
     * currentPage. A source page equal to currentPage outside a reopen gives false, so repeat
     * views of the same page are not tracked.
     */
    @JvmStatic
    fun shouldTrackPageView(currentPage: ClickStreamPage): Boolean {
        val currentClickStreamSource: ClickStreamSourceManager.ClickStreamSource =
            ClickStreamSourceManager.getCurrentClickStreamSource()

        return currentClickStreamSource.sourceSectionName == ClickStreamSourceSection.REOPENED.stringValue
                || currentClickStreamSource.sourcePage != currentPage
    }

    /**
     * Reads the stored selection type from settings; it may be null.
     */
    private fun getLocationSelectionType(): String? {
        val settingsLocation = SettingsLocation.getInstance(App.context())
        return settingsLocation.locationSelectionType
    }

    /**
     * The three list, automatic and map selection types give USER_INPUT, the default type gives
     * DEFAULT, and null or any other value gives "".
     */
    @JvmStatic
    val locationSelectionStrategy: String
        get() {
            val locationSelectionType = getLocationSelectionType()
            return when {
                locationSelectionType == SettingsLocation.SELECTION_TYPE_FROM_LIST ||
                locationSelectionType == SettingsLocation.SELECTION_TYPE_AUTOMATIC ||
                locationSelectionType == SettingsLocation.SELECTION_TYPE_FROM_MAP -> USER_INPUT
                locationSelectionType == SettingsLocation.SELECTION_TYPE_DEFAULT -> DEFAULT
                else -> ""
            }
        }

    /**
     * Maps known aliases to ClickStreamSourceSection strings; an unknown alias passes through
     * unchanged and null becomes "".
     */
    @JvmStatic
    fun getSourceSectionByAlias(alias: String?): String {
        // Some aliases differ from their section names: "spotlight" maps to RECOMMENDED_FLYERS,
        // "trending" to POPULAR_FLYERS, and "newest" to NEWEST_FLYERS.
        return when(alias) {
            "related_stores" -> ClickStreamSourceSection.RELATED_STORES.stringValue
            "top_ten_offers" -> ClickStreamSourceSection.TOP_TEN_OFFERS.stringValue
            "favorite_stores" -> ClickStreamSourceSection.FAVORITE_STORES.stringValue
            "newest" -> ClickStreamSourceSection.NEWEST_FLYERS.stringValue
            "spotlight" -> ClickStreamSourceSection.RECOMMENDED_FLYERS.stringValue
            "popular_product_keywords" -> ClickStreamSourceSection.POPULAR_PRODUCT_KEYWORDS.stringValue
            "trending_offers" -> ClickStreamSourceSection.POPULAR_OFFERS.stringValue
            "all_categories" -> ClickStreamSourceSection.ALL_CATEGORIES.stringValue
            "click" -> ClickStreamSourceSection.CLICK.stringValue
            "newest_offers" -> ClickStreamSourceSection.NEWEST_OFFERS.stringValue
            "recommended_offers" -> ClickStreamSourceSection.RECOMMENDED_OFFERS.stringValue
            "trending" -> ClickStreamSourceSection.POPULAR_FLYERS.stringValue
            "related_fliers" -> ClickStreamSourceSection.RELATED_FLYERS.stringValue
            else -> { alias ?: "" }
        }
    }
}
