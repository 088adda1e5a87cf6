/*
 * Runs a content page activity whose ContentPageHolder comes from HolderRegistry under the int
 * intent extra "holder", or from the constructor. Menu, back, show, release, refresh and event
 * callbacks are all forwarded to that holder. onCreate applies the holder's styles, sets
 * form_layout, gives the holder this page, then runs finishSetup and refreshView. Text and images
 * are built one of two ways, chosen by ExitDialog.enabled: as Android views added to a
 * LinearLayout (addText, addImage) or as framework items in contentItems (addPlainText,
 * addImageFromPath). Image names starting with "$" are taken from the holder; other names are
 * loaded from assets.
 */
package exir.pageManager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.saba.DefaultApp;
import com.saba.R;

import java.io.IOException;
import java.util.Vector;

import core.graphics.image.ImageData;
import exir.log.DebugLog;
import exir.settings.Settings;
import saba.portlets.SabaMultiContentPage;

import sama.framework.app.AppConfig;
import sama.framework.app.ExitDialog;
import sama.framework.controls.items.TextSpanItem;
import sama.framework.controls.transparent.ImageItem;
import sama.framework.controls.transparent.TextItem;
import sama.framework.controls.transparent.cotainer.MultiTouchImageView;
import sama.framework.controls.transparent.cotainer.SelectableTextView;
import sama.framework.event.Event;
import sama.framework.font.Font;
import sama.framework.font.latin.LatinFont;
import sama.framework.assets.AssetUtils;
import sama.framework.text.TextRenderer;
import sama.framework.util.Bounds;
import sama.framework.util.FileUtils;
import sama.framework.util.text.StringUtils;
import utils.Theme;
import utils.registry.HolderRegistry;

public class ExirMultiContentPage extends SabaMultiContentPage implements ExirPage {
    /**
     * Position set through setIndex and returned by getIndex; this class uses it for nothing else.
     */
    public int index;
    /**
     * Captured from Settings once per onCreate, so a later change to the setting is not seen by
     * this page until it is created again.
     */
    private boolean visibleFlag;
    /**
     * Holds the spanStart of the most recent addText call; it is 0 or less when no span was
     * requested.
     */
    private int heightHint;
    /**
     * Every lifecycle and menu callback dereferences this, so it must be non-null once onCreate
     * has passed its registry check.
     */
    private ContentPageHolder holder;

    /**
     * Returns one span from spanStart to spanStart + spanLength only when both are positive,
     * otherwise an empty vector so no span is applied. Example: spanStart = 10, spanLength = 5 gives
     * a span covering 10 to 15.
     */
    private Vector buildTextItems(int spanStart, int spanLength, String span) {
        Vector spans = new Vector();
        if (spanStart > 0 && spanLength > 0) {
            spans.addElement(new TextSpanItem(0, 0, spanStart, spanStart + spanLength, span, true, true));
        }
        return spans;
    }

    /**
     * A global layout listener runs after a layout pass, when the label has been measured; index
     * here is the spanStart value from addText.
     */
    private void addLayoutListener(LinearLayout layout, int index, SelectableTextView label) {
        label.getViewTreeObserver().addOnGlobalLayoutListener(new ContentLayoutListener(this, index, layout));
    }

    /**
     * onCreate still replaces this holder with the one found in HolderRegistry.
     */
    public ExirMultiContentPage(ContentPageHolder contentPageHolder) {
        holder = contentPageHolder;
    }

    /**
     * Android uses this no-argument form to create the activity; holder stays null until onCreate
     * looks it up.
     */
    public ExirMultiContentPage() {
    }

    // Names starting with "$" refer to images kept by the page holder
    private ImageData resolveImage(String name) {
        // Unlike loadBitmap, a "$" name has no repository fallback here, and other names get a
        // leading "/" before asset loading; the result may be null, which addImageFromPath checks.
        ImageData image;
        if (name.startsWith("$")) {
            image = holder.getImage(name);
        } else {
            image = AssetUtils.loadImage("/" + name);
        }
        return image;
    }

    /**
     * size is a spec: "N%" sizes the image to N percent of the screen width, a plain number
     * is a pixel width, and null or empty scales it to 70% of the screen width. isIcon selects
     * setImageBitmap over a drawable and is passed on to configure. A failed load is logged and no
     * view is added; a null bitmap also adds nothing.
     */
    private void addImage(String src, LinearLayout linearLayout, String size, boolean isIcon) {
        Bitmap bitmap;
        try {
            // A failed open throws and is logged below, while a null result is handled by the
            // bitmap != null check.
            bitmap = loadBitmap(src);
        } catch (IOException e) {
            DebugLog.log(">>>> Can not open image : " + src);
            return;
        }
        if (bitmap != null) {
            // Screen width in pixels from the default display; only the percent and default
            // branches use it.
            int screenWidth = DefaultApp.getActivity().getWindowManager().getDefaultDisplay().getWidth();
            MultiTouchImageView multiTouchImageView = new MultiTouchImageView(this);
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int height = 0;
            int width;
            if (size != null && size.length() > 0) {
                if (size.endsWith("%")) {
                    if (isIcon) {
                        multiTouchImageView.setImageBitmap(bitmap);
                    } else {
                        multiTouchImageView.setImageDrawable(new BitmapDrawable(bitmap));
                    }
                    // Factor f makes the shown width N percent of the screen. For size "50%", a
                    // 1080 screen and a bitmap 540 wide, f = 0.5 * 1080 / 540 = 1.0, so the view
                    // is 540 wide and as tall as the bitmap.
                    float f = FileUtils.parseInt(StringUtils.remove(size, '%').toString()) / 100.0F * screenWidth
                            / bitmapWidth;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.width = (int) (bitmapWidth * f);
                    layoutParams.height = (int) (f * bitmapHeight);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    multiTouchImageView.setLayoutParams(layoutParams);
                    multiTouchImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    width = layoutParams.width;
                    height = layoutParams.height;
                } else {
                    if (isIcon) {
                        multiTouchImageView.setImageBitmap(bitmap);
                    } else {
                        multiTouchImageView.setImageDrawable(new BitmapDrawable(bitmap));
                    }
                    // A plain number is the target width in pixels and the height keeps the aspect
                    // ratio, so "300" on a 600 by 400 bitmap gives 300 by 200.
                    width = FileUtils.parseInt(size);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.width = width;
                    layoutParams.height = (int) (bitmapHeight * ((float) width / bitmapWidth));
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    multiTouchImageView.setLayoutParams(layoutParams);
                    multiTouchImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    height = layoutParams.height;
                }
            } else {
                // The scale is 70 percent of the screen width, truncated to whole pixels, divided
                // by the bitmap width: a 1000 screen and a bitmap 350 wide give 700 / 350 = 2.0.
                BitmapDrawable drawable = AssetUtils.scaleBitmap(bitmap,
                        (float) (int) ((float) screenWidth * 0.7) / bitmapWidth);
                if (isIcon) {
                    multiTouchImageView.setImageBitmap(drawable.getBitmap());
                } else {
                    multiTouchImageView.setImageDrawable(drawable);
                }
                multiTouchImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                multiTouchImageView.setScaleType(ImageView.ScaleType.CENTER);
                // In this branch height stays 0 and width is the full screen width, not the scaled
                // bitmap width.
                width = getScreenWidth();
            }
            // In the percent branch both sizes are the scaled ones; in the pixel branch width is
            // the parsed size.
            multiTouchImageView.configure(isIcon, width, height);
            linearLayout.addView(multiTouchImageView);
        }
    }

    /**
     * spanStart is also the height hint. contentLayout and textLabel are overwritten, so they refer
     * to the most recently added text.
     */
    private void addText(StringBuffer text, LinearLayout linearLayout, String align, int spanStart, int spanLength, String span) {
        contentLayout = linearLayout;
        heightHint = spanStart;
        linearLayout.setFocusable(true);
        linearLayout.setFocusableInTouchMode(true);
        SelectableTextView label = new SelectableTextView(linearLayout.getContext());
        textLabel = label;
        label.setPadding(0, 0, 5, 10);
        label.setTextColor(Theme.getInstance().getTextColor());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A null align is treated as right. Any value other than left, right or center leaves the
        // label's default gravity and sets no layout gravity.
        String alignment = align == null ? "right" : align;
        if (alignment.equals("left")) {
            label.setGravity(Gravity.LEFT);
            layoutParams.gravity = Gravity.LEFT;
        } else if (alignment.equals("right")) {
            label.setGravity(Gravity.RIGHT);
            layoutParams.gravity = Gravity.RIGHT;
        } else if (alignment.equals("center")) {
            label.setGravity(Gravity.CENTER);
            layoutParams.gravity = Gravity.CENTER;
        }
        label.setLayoutParams(layoutParams);
        label.setPreOnTouchListener(new TextPreTouchListener(this));
        label.setClickable(false);
        label.setCursorVisible(false);
        label.setEnabled(true);
        // Spans are applied to the builder before setText, so the label shows them as soon as its
        // text is set.
        Vector spans = buildTextItems(spanStart, spanLength, span);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        label.applySpans(spans, builder);
        label.setText(builder);
        // Only spanStart is tested here, so the listener is registered even when spanLength is 0
        // and buildTextItems returned no span.
        if (spanStart > 0) {
            addLayoutListener(linearLayout, spanStart, label);
        }
        linearLayout.addView(label);
        // Theme receives this activity's AssetManager to build the typeface.
        label.setTypeface(Theme.getInstance().getTypeface(getAssets()));
        // Each call replaces the container's touch listener with a new ContentTouchListener for
        // this page.
        linearLayout.setOnTouchListener(createTouchListener());
    }

    /**
     * A "$" name tries the holder's image first; if that is null, it loads from the path of the
     * repository resource with the same name. Any other name goes to AssetUtils.loadBitmap
     * unchanged.
     */
    private Bitmap loadBitmap(String name) throws IOException {
        if (name.startsWith("$")) {
            ImageData localImage = holder.getImage(name);
            if (localImage != null) {
                return FileUtils.toBitmap(localImage);
            }
            name = holder.getRepository().getResource(name).getPath();
        }
        return AssetUtils.loadBitmap(name, getAssets());
    }

    private void attachHolder() {
        holder.attachPage(this);
    }

    @Override
    public void onBackPressed() {
        // The holder gets Back first; the default handling runs only when isBackHandled returns
        // false.
        if (!this.holder.isBackHandled()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        // The registry key defaults to 0 when the intent has no "holder" extra.
        holder = (ContentPageHolder) HolderRegistry.getInstance().get(intent.getIntExtra("holder", 0));
        if (holder == null) {
            // Without a holder, the method returns before super.onCreate and before any content
            // view is set.
            exitIfNeeded(bundle);
            return;
        }
        if (holder != null && holder.style != null) {
            // Both style names are read from the holder's config, and the page style is applied,
            // before super.onCreate runs.
            this.holder.style.containerStyle = this.holder.config.getAttribute(this.holder, "containerStyle");
            this.holder.style.pageStyle = this.holder.config.getAttribute(this.holder, "pageStyle");
            applyPageStyle(this.holder.style);
        }
        super.onCreate(bundle);
        setContentView(R.layout.form_page);
        // The holder receives this page through attachPage before finishSetup and refreshView are
        // called.
        attachHolder();
        this.holder.finishSetup();
        this.holder.refreshView();
        this.visibleFlag = Settings.getInstance().getVisibleFlag();
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.form_layout);
        if (this.holder.style != null) {
            // The container style is applied to form_layout after the holder's refreshView.
            this.holder.style.applyTo(linearLayout, this.holder.style.containerStyle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // false is passed here, while the list page passes true for the same call.
        this.holder.buildMenu(menu, false);
        return true;
    }

    @Override
    protected void onRelease() {
        this.holder.releaseResources();
    }

    @Override
    protected void onPageShow() {
        this.holder.onShow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returning true marks the selection as consumed, whatever the holder did with the id.
        this.holder.handleMenuItem(menuItem.getItemId());
        return true;
    }

    @Override
    protected void refresh() {
        this.holder.refreshView();
    }

    /**
     * ExitDialog.enabled selects Android views; otherwise framework image items are used, and
     * linearLayout and isIcon are ignored.
     */
    protected void addImageItem(String src, LinearLayout linearLayout, String size, boolean isIcon) {
        if (ExitDialog.enabled)
            addImage(src, linearLayout, size, isIcon);
        else
            addImageFromPath(src, size);
    }

    protected void addImageFromPath(String src, String size) {
        // A "$" image is added exactly as the holder returns it; size is ignored.
        if (src.startsWith("$")) {
            ImageData image = holder.getImage(src);
            contentItems.addItem(new ImageItem(image));
        } else if (size == null || size.length() <= 0) {
            contentItems.addItem(new ImageItem("/" + src));
        } else if (size.endsWith("%")) {
            ImageData resolvedImage = resolveImage(src);
            if (resolvedImage != null) {
                // The percentage is of pageWidth, not the screen. For "25%", pageWidth 480 and an
                // image 240 wide, f = 0.25 * 480 / 240 = 0.5, giving 120 wide and half the height.
                float percent = FileUtils.parseInt(StringUtils.remove(size, '%').toString()) / 100.0F;
                int imageWidth = resolvedImage.getWidth();
                float f = percent * pageWidth / imageWidth;
                ImageData resized = AssetUtils.resizeImage(resolvedImage, (int) (imageWidth * f),
                        (int) (f * resolvedImage.getHeight()));
                if (resized != null) {
                    contentItems.addItem(new ImageItem(resized));
                }
            }
        } else {
            ImageData resolvedImage = resolveImage(src);
            if (resolvedImage != null) {
                // A plain width in pixels keeps the aspect ratio: 100 on a 200 by 80 image gives
                // 100 by 40.
                int width = FileUtils.parseInt(size);
                ImageData resized = AssetUtils.resizeImage(resolvedImage, width,
                        (int) (resolvedImage.getHeight() * ((float) width / resolvedImage.getWidth())));
                if (resized != null) {
                    contentItems.addItem(new ImageItem(resized));
                }
            }
        }
    }

    protected void addTextItem(StringBuffer text, LinearLayout linearLayout, String align, int spanStart, int spanLength, String span) {
        if (ExitDialog.enabled) {
            addText(text, linearLayout, align, spanStart, spanLength, span);
        } else {
            addPlainText(text, align);
        }
    }

    protected void addPlainText(StringBuffer text, String align) {
        Font font;
        // fontType 1 selects the primary font; any other value selects the secondary one.
        if (AppConfig.fontType == 1) {
            font = TextRenderer.getPrimaryFont();
        } else {
            font = TextRenderer.getSecondaryFont();
        }
        boolean latin = FileUtils.isLatin(text);
        // Centered text is split on newlines, and each line becomes its own TextItem with fresh
        // bounds from nextItemBounds.
        if (align != null && align.equals("center")) {
            if (latin) {
                font = LatinFont.getInstance();
            }
            String[] lines = StringUtils.split(text.toString(), "\n");
            if (lines != null && lines.length > 0) {
                int lineWidth = 0;
                for (int i = 0; i < lines.length; i++) {
                    short[] encoded;
                    if (latin) {
                        font = LatinFont.getInstance();
                        encoded = font.encode(lines[i]);
                    } else {
                        encoded = TextRenderer.encode(lines[i]);
                    }
                    if (encoded != null) {
                        lineWidth = font.getWidth(encoded);
                    }
                    Bounds bounds = nextItemBounds();
                    if (latin) {
                        bounds.x += bounds.width / 2 - lineWidth / 2;
                    } else {
                        bounds.x -= bounds.width / 2 - lineWidth / 2;
                    }
                    // Monochrome mode passes color 0, and a null itemStyle passes a null style
                    // value.
                    contentItems.addItem(new TextItem(getCommandTarget(), bounds, encoded, font,
                            ExitDialog.monochrome ? 0 : Theme.getInstance().getTextColor(), this.holder.getTextStyle(),
                            this.itemStyle == null ? null : this.itemStyle.value));
                }
            }
        } else {
            short[] encoded;
            // LatinFont is used only for Latin text aligned left; otherwise the text is encoded by
            // TextRenderer and drawn with the primary or secondary font, with no position
            // adjustment for right or other alignments.
            if (latin && align != null && align.equals("left")) {
                font = LatinFont.getInstance();
                encoded = font.encode(text.toString());
            } else {
                encoded = TextRenderer.encode(text.toString());
            }
            Bounds bounds = nextItemBounds();
            contentItems.addItem(new TextItem(getCommandTarget(), bounds, encoded, font,
                    ExitDialog.monochrome ? 0 : Theme.getInstance().getTextColor(), this.holder.getTextStyle(),
                    this.itemStyle == null ? null : this.itemStyle.value));
        }
    }

    @Override
    public void onEvent(Event event) {
        // An event's command id is handled the same way as a menu item id.
        this.holder.handleMenuItem(event.getCommandId());
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    public View.OnTouchListener createTouchListener() {
        // Each call creates a new listener bound to this page.
        return new ContentTouchListener(this);
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public void clearContent() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.form_layout);
        // If form_layout is not found, nothing is cleared and the holder is not refreshed.
        if (linearLayout != null) {
            // Views are removed before refreshView, so the refresh starts from an empty layout.
            linearLayout.removeAllViews();
            this.holder.refreshView();
        }
    }

    @Override
    public PageController getHolder() {
        return this.holder;
    }
}
