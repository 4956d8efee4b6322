package com.telletor.tydom.app.settings;

/**
 * Define installation item
 * Use for setting menu
 */
public class InstallationItem extends SettingItem {
    //target Id
    private long _targetId;

    /**
     * Instantiates a new Installation item.
     *
     * @param id       the item id to show
     * @param text     the item text to show
     * @param type     the item type to show (allow to select a layout)
     * @param targetId the item target id to show (use for start new fragment)
     */
    public InstallationItem(long id, String text, int type, long targetId) {
        super(id, text, type);

        // The item id identifies the row itself, while targetId is kept apart as the id handed on
        // when the row opens another fragment.
        _targetId = targetId;
    }

    /**
     * Instantiates a new Installation item (for drag and drop).
     *
     * @param id       the item id to show
     * @param text     the item text to show
     * @param type     the item type to show (allow to select a layout)
     * @param targetId the item target id to show (use for start new fragment)
     * @param drawables to show
     */
    public InstallationItem(long id, String text, int type, long targetId, String drawables) {
        // The drawable name goes to SettingItem, but no category is passed. The category therefore
        // stays 0, which equals SettingItem.CATEGORY_ENDPOINT.
        super(id, text, type, drawables);

        _targetId = targetId;
    }

    /**
     * Get target id.
     *
     * @return the long id
     */
    public long getTargetId() {
        return _targetId;
    }

}
