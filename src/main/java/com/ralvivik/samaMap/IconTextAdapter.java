/*
 * Shows each entry as a settings_list_row with a label and an icon taken from two parallel lists
 * at the same position. The labels list sets the row count, so icons must be at least as long as
 * labels and hold Integer drawable resource ids.
 */
package com.ralvivik.samaMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class IconTextAdapter extends ArrayAdapter {
	  private final Context context;
	  private ArrayList labels;
	  private ArrayList icons;
	  
	  public IconTextAdapter(Context context,  ArrayList labels, ArrayList icons) {
	    super(context, R.layout.settings_list_row, labels);
	    this.context = context;
	    this.icons = icons;
	    this.labels = labels;
	    		
	  }
	  
	  /**
	   * Each call inflates a new row and decodes the icon bitmap through RasterUtils, and FIT_XY
	   * stretches the icon to the view bounds.
	   */
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View row = inflater.inflate(R.layout.settings_list_row, parent, false);
	    ImageView imageView = (ImageView) row.findViewById(R.id.ivRow);
	    TextView textView = (TextView) row.findViewById(R.id.tvRow);
	    textView.setText((CharSequence)labels.get(position));
	    imageView.setImageBitmap(com.renvinor.raster.RasterUtils.decodeResource(context.getResources(), 
												(Integer)icons.get(position)));
	    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    imageView.setAdjustViewBounds(true);
	    return row;
	  }
}
