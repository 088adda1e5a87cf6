package sama.framework.controls.transparent;

import core.graphics.image.ImageData;
import sama.framework.assets.AssetUtils;

/**
 * An image of a drawn page: an image, or an asset image by its path.
 */
public class ImageItem
{
    public ImageData image;

    public ImageItem(ImageData image)
    {
        this.image = image;
    }

    public ImageItem(String assetPath)
    {
        this(AssetUtils.loadImage(assetPath));
    }
}
