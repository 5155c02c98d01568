/*
 * Supplies a list or grid widget with portraits stored as JPEG files under the characters folder
 * of the app's assets. The constructor fixes an ordered list of 28 file names. The count, item and
 * id methods answer from that list by position, and getView decodes the matching asset into an
 * ImageView each time a cell is shown.
 */
package com.jalridor.apps.ddcompletereference.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CharacterAdapter extends BaseAdapter
	{
	private Context mContext;
	/**
	 * Order here is display order: position n shows the nth name, and getItem returns that file
	 * name rather than an image.
	 */
	private ArrayList<String> imageNames = new ArrayList<String>();

	public CharacterAdapter(Context c)
		{
		mContext = c;
		imageNames.add("cleric_female.jpg");
		imageNames.add("cleric_female2.jpg");
		imageNames.add("cleric_male.jpg");
		imageNames.add("dwarf_fighter_male.jpg");
		imageNames.add("elf_monk_female.jpg");
		imageNames.add("elf_ranger_female.jpg");
		imageNames.add("elf_roque_female.jpg");
		imageNames.add("fighter_female.jpg");
		imageNames.add("fighter_female2.jpg");
		imageNames.add("fighter_male.jpg");
		imageNames.add("fighter_male2.jpg");
		imageNames.add("fighter_male3.jpg");
		imageNames.add("half_orc.jpg");
		imageNames.add("half_orc_female.jpg");
		imageNames.add("monk_female.jpg");
		imageNames.add("monk_male.jpg");
		imageNames.add("monk_male2.jpg");
		imageNames.add("paladin_female.jpg");
		imageNames.add("paladin_male.jpg");
		imageNames.add("paladin_male2.jpg");
		imageNames.add("ranger_male.jpg");
		imageNames.add("rogue_male.jpg");
		imageNames.add("sorcerer_female.jpg");
		imageNames.add("sorcerer_female2.jpg");
		imageNames.add("warrior_male.jpg");
		imageNames.add("wizard_female.jpg");
		imageNames.add("wizard_male.jpg");
		imageNames.add("wizard_male2.jpg");
		}

	/**
	 * Opens the asset at filename and decodes it into a Drawable. On an IOException it logs and
	 * returns null, and getView then sets that null, leaving the view without an image.
	 */
	private Drawable loadImage(String filename)
		{
		Drawable d = null;
		try
			{
			AssetManager am = mContext.getAssets();
			InputStream is = am.open(filename);
			d = Drawable.createFromStream(is, null);
			is.close();
			}
		catch (IOException ex)
			{
			Log.v("image", ex.toString());
			ex.printStackTrace();
			}
		return d;
		}

	public int getCount()
		{
		return imageNames.size();
		}

	public Object getItem(int position)
		{
		return imageNames.get(position);
		}

	/**
	 * Positions serve as ids because the name list does not change after construction.
	 */
	public long getItemId(int position)
		{
		return position;
		}

	// create or reuse an ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent)
		{
		ImageView imageview;
		if (convertView == null)
			{
			// if it's not recycled, initialize some attributes
			imageview = new ImageView(mContext);
			// Cells are a fixed 600 by 250 pixels, and the image is scaled to fit inside while
			// keeping its aspect ratio.
			imageview.setLayoutParams(new AbsListView.LayoutParams(600, 250));
			imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageview.setPadding(2, 8, 2, 8);
			}
		else
			{
			imageview = (ImageView) convertView;
			}

		Log.v("image", "drawing " + position + " :" + imageNames.get(position));
		// The image is decoded from the asset on every call, recycled views included, with no
		// cache.
		Drawable image = loadImage("characters/" + imageNames.get(position));

		imageview.setImageDrawable(image);

		return imageview;
		}

	}
