package bookmap.map;

/**
 * The actions of the map's menu, by command id. OPEN_ITEM (the tapped point's details) and EXIT
 * (the layers signal) have the ids the new map page gives its details and layers items. GROUPS,
 * FILTER and SEARCH open the groups list, the groups filter and the point search.
 */
public class MapActions
{
    public static final int CLOSE = 0;
    public static final int REFRESH = 1;
    public static final int EDIT_GROUPS = 2;
    public static final int MENU = 3;
    public static final int EXIT = 4;
    public static final int OPEN_ITEM = 7;
    public static final int GROUPS = 5;
    public static final int SEARCH = 6;
    public static final int FILTER = 8;
}
