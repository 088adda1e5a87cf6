package bookmap.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Vector;

import bookmap.data.AppSettings;
import bookmap.data.GroupItem;
import bookmap.data.PointItem;
import core.base.display.Screen;
import sama.framework.app.DisplayInfo;
import sama.framework.geometry.Rect;

/**
 * Draws the map image and its points on a MapCanvas and keeps the view: the image pixel at the
 * view's centre (offsetX, offsetY), the zoom level (1 to 4, scale 0.5 to 4), the point under the
 * centre (the tapped item, shown in a popup) and the menu of MapActions. A point's title shows
 * unless its group is off. A zoom bar along the right
 * edge (getBounds) shows + in its upper half and - in its lower half.
 */
public class MapEngine
{
    static final int MAX_ZOOM = 4;
    static final int[] MENU = {MapActions.OPEN_ITEM, MapActions.REFRESH, MapActions.EDIT_GROUPS, MapActions.EXIT, MapActions.MENU, MapActions.CLOSE, MapActions.GROUPS, MapActions.FILTER, MapActions.SEARCH};
    /** A plain word on each menu item's square, for its action (EXIT raises the layers signal). */
    static final String[] MENU_WORDS = {"open", "refresh", "edit", "layers", "menu", "close", "groups", "filter", "search"};

    public boolean menuPending;
    public boolean popupShown;
    public int offsetX;
    public int offsetY;
    public int zoomLevel = 2;
    public Rect viewport;
    public int viewWidth;
    public int viewHeight;

    private final MapCanvas canvas;
    private final AppSettings settings;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mapBitmap;
    private Object tappedItem;
    private boolean menuShown;
    private int menuFocus;
    private boolean showTitles = true;

    public MapEngine(MapCanvas canvas, Rect viewport, AppSettings settings)
    {
        this.canvas = canvas;
        this.viewport = viewport;
        this.settings = settings;
        viewWidth = viewport.width;
        viewHeight = viewport.height;
        offsetX = settings.imageSize.width / 2;
        offsetY = settings.imageSize.height / 2;
        canvas.engine = this;
    }

    /** The scale of zoom level index + 1: 0.5, 1, 2, 4. */
    public double getScale(int index)
    {
        return Math.pow(2, index - 1);
    }

    public void zoomIn()
    {
        if (zoomLevel < MAX_ZOOM)
            zoomLevel++;
        invalidate();
    }

    public void zoomOut()
    {
        if (zoomLevel > 1)
            zoomLevel--;
        invalidate();
    }

    /** Centres the view on that image pixel; the point under the centre becomes the tapped item. */
    public void moveTo(int x, int y)
    {
        offsetX = x;
        offsetY = y;
        select(pointAtCentre());
    }

    public void showPoint(PointItem point)
    {
        moveTo(point.location.point.x, point.location.point.y);
    }

    /** Shows the point at that position of the repository. */
    public void goToPoint(int index)
    {
        showPoint((PointItem) settings.points.getPoints().elementAt(index));
    }

    public void select(Object item)
    {
        tappedItem = item;
        popupShown = item != null;
        invalidate();
    }

    public Object getTappedItem()
    {
        return tappedItem;
    }

    /** The zoom bar. */
    public Rect getBounds()
    {
        int width = 48 * DisplayInfo.scale;
        return new Rect(viewWidth - width, 0, width, viewHeight);
    }

    public boolean popupContains(int x, int y)
    {
        return popupShown && popupRect().contains(x, y);
    }

    public boolean isMenuShown()
    {
        return menuShown;
    }

    public void openMenu()
    {
        menuShown = true;
        menuFocus = 0;
        invalidate();
    }

    public void hideMenu()
    {
        menuShown = false;
        invalidate();
    }

    /** The action of the focused menu item. */
    public int getSelectedMenuIndex()
    {
        return MENU[menuFocus];
    }

    /** 4 moves the menu's focus to the next item, 8 to the one before. */
    public void moveFocus(int direction)
    {
        menuFocus = (menuFocus + (direction == 4 ? 1 : MENU.length - 1)) % MENU.length;
        invalidate();
    }

    /** Shows or hides the points' titles. */
    public void toggleMode()
    {
        showTitles = !showTitles;
        invalidate();
    }

    public void invalidate()
    {
        canvas.redraw();
    }

    public void refreshView()
    {
        invalidate();
    }

    public void paint(Screen target)
    {
        canvas.redraw();
    }

    public void clearCache()
    {
        mapBitmap = null;
    }

    public void reloadTiles()
    {
        clearCache();
        invalidate();
    }

    public void updateLayout()
    {
        select(pointAtCentre());
    }

    /** Leaves no menu, popup or pending menu, at the first zoom level the view had. */
    public void resetMapState()
    {
        menuShown = false;
        menuPending = false;
        tappedItem = null;
        popupShown = false;
        zoomLevel = 2;
    }

    /** Keeps the centre as the last view and frees the image. */
    public void release()
    {
        settings.history.lastView.center.x = offsetX;
        settings.history.lastView.center.y = offsetY;
        clearCache();
    }

    private int toScreenX(int x)
    {
        return (int) (viewWidth / 2 + (x - offsetX) * getScale(zoomLevel - 1));
    }

    private int toScreenY(int y)
    {
        return (int) (viewHeight / 2 + (y - offsetY) * getScale(zoomLevel - 1));
    }

    /** The point drawn nearest the centre, within 12 pixels a scale, or null. */
    private PointItem pointAtCentre()
    {
        PointItem nearest = null;
        double best = 12 * DisplayInfo.scale;
        Vector points = settings.points.getPoints();
        for (int i = 0; i < points.size(); i++)
        {
            PointItem point = (PointItem) points.elementAt(i);
            double distance = Math.hypot(toScreenX(point.location.point.x) - viewWidth / 2, toScreenY(point.location.point.y) - viewHeight / 2);
            if (distance <= best)
            {
                best = distance;
                nearest = point;
            }
        }
        return nearest;
    }

    /** A point's title shows unless its group is off. */
    private boolean showsLabels(PointItem point)
    {
        GroupItem group = point.details == null ? null : settings.groups.findGroup(point.details.groupId);
        return group == null || group.isEnabled();
    }

    private String title(Object item)
    {
        PointItem point = (PointItem) item;
        return point.details == null ? String.valueOf(point.pointId) : point.details.title;
    }

    /** The popup: a box above the centre holding the tapped item's title. */
    private Rect popupRect()
    {
        int density = DisplayInfo.scale;
        paint.setTextSize(14 * density);
        int width = (int) paint.measureText(title(tappedItem)) + 16 * density;
        return new Rect(viewWidth / 2 - width / 2, viewHeight / 2 - 44 * density, width, 28 * density);
    }

    void draw(Canvas target)
    {
        int density = DisplayInfo.scale;
        double scale = getScale(zoomLevel - 1);
        target.drawColor(Color.LTGRAY);
        if (mapBitmap == null && settings.image != null)
            mapBitmap = settings.image.getBitmap();
        if (mapBitmap != null)
            target.drawBitmap(mapBitmap, null, new RectF(toScreenX(0), toScreenY(0),
                    (float) (toScreenX(0) + mapBitmap.getWidth() * scale), (float) (toScreenY(0) + mapBitmap.getHeight() * scale)), null);
        paint.setTextSize(12 * density);
        Vector points = settings.points.getPoints();
        for (int i = 0; i < points.size(); i++)
        {
            PointItem point = (PointItem) points.elementAt(i);
            int x = toScreenX(point.location.point.x), y = toScreenY(point.location.point.y);
            paint.setColor(point == tappedItem ? Color.BLUE : Color.RED);
            target.drawCircle(x, y, 6 * density, paint);
            if (showTitles && showsLabels(point))
            {
                paint.setColor(Color.BLACK);
                target.drawText(title(point), x + 8 * density, y + 4 * density, paint);
            }
        }
        paint.setColor(Color.DKGRAY);
        target.drawLine(viewWidth / 2 - 8 * density, viewHeight / 2, viewWidth / 2 + 8 * density, viewHeight / 2, paint);
        target.drawLine(viewWidth / 2, viewHeight / 2 - 8 * density, viewWidth / 2, viewHeight / 2 + 8 * density, paint);
        if (popupShown)
        {
            Rect popup = popupRect();
            paint.setColor(Color.WHITE);
            target.drawRect(popup.x, popup.y, popup.x + popup.width, popup.y + popup.height, paint);
            paint.setColor(Color.BLACK);
            target.drawText(title(tappedItem), popup.x + 8 * density, popup.y + 19 * density, paint);
        }
        Rect bar = getBounds();
        paint.setColor(0x80FFFFFF);
        target.drawRect(bar.x, bar.y, bar.x + bar.width, bar.y + bar.height, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(32 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        target.drawText("+", bar.x + bar.width / 2, bar.height / 4, paint);
        target.drawText("-", bar.x + bar.width / 2, bar.height * 3 / 4, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        if (menuShown)
        {
            int size = 30 * density;
            int left = viewWidth / 2 - MENU.length * size / 2;
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < MENU.length; i++)
            {
                paint.setColor(i == menuFocus ? Color.BLUE : Color.GRAY);
                target.drawRect(left + i * size + 2, viewHeight - 3 * size, left + (i + 1) * size - 2, viewHeight - 2 * size, paint);
                // white, as large as fits the square
                paint.setColor(Color.WHITE);
                paint.setTextSize(10 * density);
                paint.setTextSize(Math.min(10 * density, 10 * density * (size - 6) / paint.measureText(MENU_WORDS[i])));
                target.drawText(MENU_WORDS[i], left + i * size + size / 2, viewHeight - 2.5f * size + 4 * density, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }
}
