package bookmap.data;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import core.graphics.image.ImageData;
import sama.framework.assets.AssetUtils;
import sama.framework.geometry.Rect;

/**
 * The image map's settings: the map image of the assets (bookmap/map.png) and where it lies on the
 * earth, read from its world file (bookmap/map.pgw: pixel width, two rotation terms, pixel height
 * (negative), longitude and latitude of the upper-left pixel's centre); the shared point and group
 * repositories; the point to start on and the last view.
 */
public class AppSettings
{
    static final String MAP_IMAGE = "bookmap/map.png";
    static final String WORLD_FILE = "bookmap/map.pgw";

    private static AppSettings instance;

    /** The MapPointId of the point the map starts on; 0 restores the last view. */
    public int selectedPointId;
    public GroupRepository groups = GroupRepository.getInstance();
    public PointRepository points = PointRepository.getInstance();
    public ImageData image;
    public Rect imageSize = new Rect(0, 0, 0, 0);
    public double mapLeft;
    public double mapTop;
    public boolean hasMap;
    /** Group 0 has the app's own icon (/ps/im/d_17.bin, d_34.bin). */
    public boolean useSelfDefinedIcon;
    public ViewHistory history = new ViewHistory();

    private double mapWidth;
    private double mapHeight;

    public static AppSettings getInstance()
    {
        if (instance == null)
        {
            instance = new AppSettings();
            instance.load();
        }
        return instance;
    }

    /** The map's width in degrees of longitude. */
    public double getMapWidth()
    {
        return mapWidth;
    }

    /** The map's height in degrees of latitude. */
    public double getMapHeight()
    {
        return mapHeight;
    }

    private void load()
    {
        image = AssetUtils.loadImage(MAP_IMAGE);
        if (image == null)
            return;
        imageSize.width = image.getWidth();
        imageSize.height = image.getHeight();
        try
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(AssetUtils.assetManager.open(WORLD_FILE)));
            double[] terms = new double[6];
            for (int i = 0; i < terms.length; i++)
                terms[i] = Double.parseDouble(in.readLine().trim());
            in.close();
            mapLeft = terms[4] - terms[0] / 2;
            mapTop = terms[5] - terms[3] / 2;
            mapWidth = terms[0] * imageSize.width;
            mapHeight = -terms[3] * imageSize.height;
            hasMap = true;
        }
        catch (Exception e)
        {
            hasMap = false;
        }
    }
}
