/*
 * Shows the map through a MapEngine and turns touch input into zooming, panning, pinching and menu
 * actions. onTouchEvent records finger positions and calls handlePress on a press. On release it
 * calls handleTouchRelease for a two-finger pinch, or handleDrag for a pan or menu swipe.
 * handleAction dispatches menu choices to the group, filter and search pages, or to the subclass
 * hooks handleTapIndex, showMenu and canFinish. loadMapData must run before reloadMap, which
 * builds the engine from the settings it loads. ExitDialog.enabled changes screen sizing, the
 * bottom menu spot and tap behaviour.
 */
package bookmap.pages;

import android.content.res.Configuration;
import android.view.Display;
import android.view.MotionEvent;

import bookmap.data.AppSettings;
import bookmap.data.PointItem;
import bookmap.data.PointRepository;
import bookmap.map.MapActions;
import bookmap.map.MapCanvas;
import bookmap.map.MapEngine;

import exir.log.DebugLog;

import sama.framework.app.AppViewer;
import sama.framework.app.DisplayInfo;
import sama.framework.app.ExitDialog;
import sama.framework.app.PointerHandler;
import sama.framework.app.Portlet;
import sama.framework.command.Command;
import sama.framework.geometry.Point;
import sama.framework.geometry.Rect;

public abstract class MapViewerPage extends Portlet implements PointerHandler
{
    protected MapEngine mapEngine;
    protected MapCanvas mapCanvas;
    private AppSettings mapSettings;
    public Portlet activePortlet;

    public boolean initialized = false;

    private int screenWidth;
    private int screenHeight;

    /**
     * multiTouch is true while a second finger is down, and touchDown is true while the first
     * finger is down.
     */
    boolean multiTouch;
    boolean touchDown;

    /**
     * currentPoint is the first finger's press, secondDownPoint the second finger's press,
     * downPoint the final release and upPoint the second finger's release. A secondDownPoint.x of
     * -1 means no pinch is pending.
     */
    Point downPoint = new Point(-1,-1);
    Point upPoint = new Point(-1,-1);
    Point currentPoint = new Point(-1,-1);
    Point secondDownPoint = new Point(-1,-1);
	/**
	 * Previous press position, used for same-spot recentring, the pan distance and the swipe
	 * direction; it is -1 before the first press.
	 */
	private int lastX = -1, lastY = -1;
	/**
	 * Engine offsets captured at press time, which handleDrag uses as the base for a pan.
	 */
	private int mapOffsetX = -1, mapOffsetY = -1;	
	private int viewOffsetX = 0, viewOffsetY = 0;
	/**
	 * Set once a menu swipe has moved focus, so one drag moves it only once; the next press clears
	 * it while the menu is shown.
	 */
	private boolean swipeHandled;
	/** The press was taken by the menu spot or the popup: its release neither pans nor swipes. */
	private boolean pressTaken;

    private int getActionIndex(MotionEvent ev) {
        // For the second finger's ACTION_POINTER_DOWN this index is 1, so the coordinates read are
        // that finger's.
        return (ev.getAction() & ev.ACTION_POINTER_INDEX_MASK) >> ev.ACTION_POINTER_INDEX_SHIFT;
	}

    private boolean isNear(int x1,int y1,int x2,int y2){
        return Math.abs(x1-x2)<5 && Math.abs(y1-y2)<5;
    }


    private boolean handleTouchRelease() {
        // Acts only once both fingers are up.
        if(multiTouch || touchDown) return false;
        if(secondDownPoint.x >= 0){
            // Compares the finger spread at the start with the spread at the end. Starting 100
            // pixels apart and ending 300 apart zooms in; a narrower or equal end spread zooms
            // out. Returning true stops ACTION_UP from also panning.
            double firstDistance = Math.sqrt((currentPoint.x -secondDownPoint.x)*(currentPoint.x-secondDownPoint.x)  + (currentPoint.y -secondDownPoint.y)*(currentPoint.y-secondDownPoint.y));
            double secondDistance = Math.sqrt((downPoint.x -upPoint.x)*(downPoint.x-upPoint.x)  + (downPoint.y -upPoint.y)*(downPoint.y-upPoint.y));
            if(firstDistance<secondDistance){
                mapEngine.zoomIn();
            }else{
                mapEngine.zoomOut();
            }
            secondDownPoint.x = -1;
            return true;
        }
        return false;
    }



    private void resetMapState(){
        // Runs before every menu choice, so the chosen action starts with the menu hidden and the
        // pending and popup flags cleared.
        if(mapEngine.isMenuShown())
            mapEngine.hideMenu();
        mapEngine.menuPending = false;
        mapEngine.popupShown = false;
        mapEngine.invalidate();
    }

    public void zoomTo(int index){
        // index is the point's position in PointRepository's points vector, as AndroidSResultPage
        // passes it; the tile cache is cleared first.
        mapEngine.clearCache();
        System.gc();
        mapEngine.goToPoint(index);
    }

    @Override
    public void handleAction(Command action)
    {
        // A choice is dispatched when the menu is shown, or when ExitDialog is enabled and a real
        // command arrived. Otherwise the call only opens the menu, unless one is already pending.
        if (mapEngine.isMenuShown() || (ExitDialog.enabled && action!=null))

        {
            int selectedIndex = mapEngine.getSelectedMenuIndex();
            // With ExitDialog enabled, the command id replaces the menu's selection, so commands
            // carry MapActions values directly.
            if(action!=null && ExitDialog.enabled){
                selectedIndex = action.getId();
            }
            DebugLog.log("selectedIndex : "+selectedIndex);
            resetMapState();

            if (selectedIndex == MapActions.CLOSE)
                mapEngine.refreshView();
            else if (selectedIndex == MapActions.REFRESH)
            {
                mapEngine.toggleMode();
                mapEngine.paint(getCommandTarget());
                mapEngine.refreshView();
            }
            else if(selectedIndex == MapActions.EDIT_GROUPS){
            	appViewer.startActivityFromContext(new AllGroupsEditPage(this),MapViewerPage.this,null);
            } else if (selectedIndex == MapActions.GROUPS)
                appViewer.startActivityFromContext(new GroupsListPage(),MapViewerPage.this,null);
            else if (selectedIndex == MapActions.FILTER)
                appViewer.startActivityFromContext(new GroupsFilterPage(),MapViewerPage.this,null);
            else if (selectedIndex == MapActions.SEARCH)
                appViewer.startActivityFromContext(new AndroidSearchPage(),MapViewerPage.this,null);
            else if (selectedIndex == MapActions.OPEN_ITEM)
            {
                Object tappedItem = mapEngine.getTappedItem();
                // Nothing tapped, or the settings object, only refreshes. Any other item is
                // treated as a PointItem, and the subclass returns false to ask for a refresh.
                if (tappedItem == null || tappedItem.getClass() == AppSettings.class)
                {
                    mapEngine.refreshView();
                    return;
                }
                boolean tapped = handleTapIndex(((PointItem) tappedItem).pointId);
                if (!tapped)
                    mapEngine.refreshView();
            } else if (selectedIndex == MapActions.EXIT)
            {
                if(canFinish() && ExitDialog.enabled)
                    finish(); //quit
            } else if (selectedIndex == MapActions.MENU)
                showMenu();
            else mapEngine.hideMenu();
        }
        else
        {
            if (!mapEngine.menuPending)
                mapEngine.openMenu();
        }
    }

    @Override
    public boolean handlePress(int x, int y){
        // Press order: the superclass, then the shown menu or the bottom menu spot, then the upper
        // half (zoom in), the lower half (zoom out), the popup, and finally pan bookkeeping.
        Rect mapArea = mapEngine.getBounds();
        Rect menuTapArea1 = new Rect(mapArea.x, mapArea.y, mapArea.width, mapArea.height / 2);
        Rect menuTapArea2 = new Rect(mapArea.x, mapArea.height / 2, mapArea.width, mapArea.height);
        // At scale 1 on a 480 by 800 screen, the spot's arguments are 190, 770, 100 and 30. With
        // ExitDialog enabled it becomes an empty rectangle.
        Rect menuTapArea3 = new Rect( (screenWidth/2)-DisplayInfo.scale*50 , screenHeight-DisplayInfo.scale*30 , DisplayInfo.scale*100 , DisplayInfo.scale*30);
        if(ExitDialog.enabled){
            menuTapArea3 = new Rect(0,0,0,0);
        }
        if(!super.handlePress(x,y) ){
	        if (mapEngine.isMenuShown())
	        {
	            if(swipeHandled){
				    mapEngine.invalidate();
	            }
				// While the menu is shown, a narrow, taller spot at the bottom centre picks the
				// current entry through handleAction(null).
				menuTapArea3 = new Rect( (screenWidth/2) - ( DisplayInfo.scale*15) , screenHeight-DisplayInfo.scale*90 , DisplayInfo.scale*30 , DisplayInfo.scale*100);
				if(menuTapArea3.contains(x, y))
				{
					pressTaken = true;
					handleAction(null);
	                return true;
				}
	            swipeHandled = false;
	        }
	        else if (menuTapArea3.contains(x, y))
	        {
	            mapEngine.openMenu();
	            mapEngine.select(null);
	            return true;
	        }
	
	        if (menuTapArea1.contains(x, y) && !mapEngine.isMenuShown()) 
	        {
	            mapEngine.zoomIn();
	        }
	        else if (menuTapArea2.contains(x, y) && !mapEngine.isMenuShown())
	        {
	            mapEngine.zoomOut();
	        }
			else if(mapEngine.popupShown && mapEngine.popupContains(x, y))
	        {
				pressTaken = true;
				handleAction(null);
			}
			else
	        {	
				mapOffsetX = mapEngine.offsetX;
				mapOffsetY = mapEngine.offsetY;
				
				// A second press on exactly the same pixel recentres on it. With a centre of 240,
				// a press at 340, scale 2 and an offset of 1000, shiftX is 100/2 + 1000 = 1050.
				if(x==lastX && y==lastY && !ExitDialog.enabled){
					int screenCenterX = getDisplayWidth()/2;
		            int screenCenterY = getDisplayHeight()/2;
		            float scale = (float)mapEngine.getScale(mapEngine.zoomLevel-1);
		            int shiftX = (int)(((float)(lastX-screenCenterX))/scale + mapOffsetX);
		            int shiftY = (int)(((float)(lastY-screenCenterY))/scale + mapOffsetY);
		            
		            mapEngine.moveTo( shiftX , shiftY );					
				}else{
					lastX = x;
					lastY = y;
				}
	        }
        }
        
        return true;
    }
    
    public abstract boolean canFinish();

    public void reloadMap()
    {
    	// Needs mapSettings from loadMapData and a mapCanvas, which this class never assigns. The
    	// old engine is released and dropped before the new one is built.
    	if(mapEngine!=null){
    		mapEngine.release();
    	}
        if(ExitDialog.enabled){
            Display display = getWindowManager().getDefaultDisplay();
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        else{
            screenWidth = AppViewer.getWidth();
            screenHeight = AppViewer.getHeight();
        	
        }
        mapEngine = null;

        System.gc();
        mapCanvas.setGraphics(getCommandTarget());
        mapEngine = new MapEngine(mapCanvas, new Rect(0, 0, screenWidth, screenHeight), mapSettings);
        int startPoint = mapSettings.selectedPointId;
        // A positive MapPointId shows that point. 0 restores the last viewed centre, and a negative
        // value keeps the engine's default view.
        if (startPoint > 0)
        {
            PointItem startPointItem = PointRepository.getInstance().getPoint(startPoint);
            if (startPointItem != null)
                mapEngine.showPoint(startPointItem);
        }
        else if (startPoint == 0)
            mapEngine.moveTo(mapSettings.history.lastView.center.x, mapSettings.history.lastView.center.y);


        // The default key thus reaches handleAction with a non-null command.
        setDefaultCommand(new Command(1,new short[0]));

        menuEnabled = false;
        hasOptionsMenu = false;

        initialized = true;

    }

    public abstract boolean handleTapIndex(int index);

    @Override
    public boolean handleDrag(int x, int y){
        if(!super.handleDrag(x,y) ){
            if (mapEngine.isMenuShown())
            {
                if(!swipeHandled){
                    // More than 10 pixels of horizontal travel from the press moves focus once:
                    // rightward passes 4 and leftward passes 8.
                    if(x - lastX > 10){
                        swipeHandled = true;
                        mapEngine.moveFocus(4);
                    }else if (x - lastX < -10){
                        swipeHandled = true;
                        mapEngine.moveFocus(8);
                    }
                }
            }
            else{

                Rect mapArea = mapEngine.getBounds();
                Rect menuTapArea1 = new Rect(mapArea.x, mapArea.y, mapArea.width, mapArea.height / 2);
                Rect menuTapArea2 = new Rect(mapArea.x, mapArea.height / 2, mapArea.width, mapArea.height);


                // Drags ending in either zoom half or on the popup do nothing, because the press
                // already acted there.
                if (menuTapArea1.contains(x, y) && !mapEngine.isMenuShown())
                {
                    // zoom areas and the popup are handled on press
                }
                else if (menuTapArea2.contains(x, y) && !mapEngine.isMenuShown())
                {
                }
                else if(mapEngine.popupShown && mapEngine.popupContains(x, y))
                {
                }
                else
                {

	                // A release within 4 pixels of the press becomes the screen centre, so the pan
	                // below recentres the map on the pressed spot.
	                if (ExitDialog.enabled && isNear(x,y,lastX,lastY))
	                {
	                    x = getDisplayWidth()/2;
	                    y = getDisplayHeight()/2;
	                }
	                
	                
	                float scale = (float)mapEngine.getScale(mapEngine.zoomLevel-1);
	                // Finger travel divided by the scale moves the view against it: a release 100
	                // pixels right of the press at scale 2 leaves offsetX 50 below its press-time
	                // value.
	                int shiftX = (int)(((float)(lastX-x))/scale + mapOffsetX);
	                int shiftY = (int)(((float)(lastY-y))/scale + mapOffsetY);
	                
	                mapEngine.moveTo( shiftX , shiftY );
                }
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        // Moves are not handled, so a pan is applied once, at release.
        int action = ev.getAction() & ev.ACTION_MASK;
    	int actionIndex = getActionIndex(ev);
    	int x = (int) ev.getX(actionIndex);
    	int y = (int) ev.getY(actionIndex);
    	switch (action) {
    		case MotionEvent.ACTION_DOWN:
                this.currentPoint.x = x;
                this.currentPoint.y = y;
                touchDown = true;
                pressTaken = false;
                handlePress(x,y);
                break;
            case MotionEvent.ACTION_UP:
                this.downPoint.x = x;
                this.downPoint.y = y;
                touchDown = false;
                // A release pans only when it ends a single-finger press that the menu or popup
                // did not take and that was not a pinch.
                if (!multiTouch && !pressTaken && !handleTouchRelease())
                	handleDrag(x,y);
            	
                break;
            case MotionEvent.ACTION_POINTER_DOWN: //multi-touch actions
                this.secondDownPoint.x = x;
                this.secondDownPoint.y = y;
                multiTouch = true;
                break;
    		case MotionEvent.ACTION_POINTER_UP:
                this.upPoint.x = x;
                this.upPoint.y = y;
                multiTouch = false;
                // The first finger is normally still down here, so the pinch is resolved at the
                // final ACTION_UP.
                if (!touchDown) handleTouchRelease();
                break;
    		}

        return true;
    }

    public abstract void showMenu();

    public boolean loadMapData()
    {
        mapSettings = AppSettings.getInstance();
        return mapSettings.hasMap;
    }

    @Override
    public void refresh()
    {
        mapEngine.paint(getCommandTarget());
        if (menuEnabled && commands != null)
            commands.update();
    }

    public void resetView()
    {
        mapEngine.refreshView();
    }

    /** The points are being loaded again: the view waits for them. */
    public void beginUpdate()
    {
        initialized = false;
    }

    /** The points are loaded: the view shows them. */
    public void endUpdate()
    {
        // Before reloadMap has built an engine, initialized stays false.
        if (mapEngine != null)
        {
            initialized = true;
            mapEngine.invalidate();
        }
    }

    /** Starts the viewer again from its start point. */
    public void startViewer()
    {
        reloadMap();
        refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The viewport and the menu spot take the new display size before layout, tile reload and
        // repaint. The canvas is resized afterwards.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        mapEngine.viewport.width = display.getWidth();
        mapEngine.viewport.height = display.getHeight();
        mapEngine.viewWidth = mapEngine.viewport.width;
        mapEngine.viewHeight = mapEngine.viewport.height;
        mapEngine.updateLayout();
        mapEngine.reloadTiles();
        mapEngine.paint(mapCanvas.getGraphics());


        mapCanvas.updateSize();
        mapCanvas.redraw();

        super.onConfigurationChanged(newConfig);

    }

}
