package app.model;

/**
 * One action of the panel or of a gesture. name is a string-resource name such as "menu_home", or an
 * app's label for id 2000; iconName is a drawable name or a numeric resource id, "" for apps. Items
 * read back from JSON equal the registry's items when their actionId is equal.
 */
public class ActionItem {
    public int actionId;
    public String name;
    public String iconName;
    public String packageName;
    public int state;

    public ActionItem(int actionId, String name, String iconName) {
        this.actionId = actionId;
        this.name = name;
        this.iconName = iconName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActionItem && ((ActionItem) o).actionId == actionId;
    }

    @Override
    public int hashCode() {
        return actionId;
    }
}
