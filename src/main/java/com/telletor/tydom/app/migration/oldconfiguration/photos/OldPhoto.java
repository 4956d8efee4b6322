/*
 * Describes a photo from the old configuration through its display settings and the devices placed
 * on it, each at an x,y position. addItem takes the position as one comma-separated string, which
 * ItemDevice parses into two doubles. Each photo takes a Migration.getHash() value when
 * constructed.
 */
package com.telletor.tydom.app.migration.oldconfiguration.photos;

import com.telletor.tydom.app.migration.Migration;

import java.util.ArrayList;
import java.util.List;

public class OldPhoto {
	
	public class ItemDevice {

		private long 								_idDevice;
		private double								_x;
		private double 								_y;

		/**
		 * Splits coord on commas and reads the first two parts, so "12.5,3" gives x 12.5 and y
		 * 3.0. Any exception is swallowed: a null or non-numeric value leaves both at 0.0, "12.5"
		 * alone sets x but leaves y at 0.0, and extra parts are ignored.
		 */
		private ItemDevice(long id, String coord) {
			_idDevice = id;

			try {
				String[] arr = coord.split(",");
				_x = Double.valueOf(arr[0]);
				_y = Double.valueOf(arr[1]);
			} catch (Exception e) {}
		}

		public long getId() {
			return _idDevice;
		}

		public double getX() {
			return _x;
		}

		public double getY() {
			return _y;
		}
	}
	

	/**
	 * Both stay -1 until the constructor overwrites them with the id and a Migration.getHash()
	 * value.
	 */
	private int 								_id = -1;
	private int 								_hash = -1;
	private List<ItemDevice> 					_itemsList 		= new ArrayList<>();

	private String 								_name;
	private String								_file;
	private int 								_position;
	private boolean 							_isSample;
	private boolean								_isNameText;
	private double 								_scale;
	private double		 						_alpha;	

	public OldPhoto(int id) {
		_id = id;
		_hash = Migration.getHash();
	}

	public int getId() {
		return _id;
	}

	public int getHash() {
		return _hash;
	}

	public void addItem(long idDevice, String coord) {
		_itemsList.add(new ItemDevice(idDevice, coord));
	}	

	public List<ItemDevice> getItems() {
		return _itemsList;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}
	
	public String getFile() {
		return _file;
	}
	
	public void setFile(String file) {
		_file = file;
	}
	
	public int getPosition() {
		return _position;
	}

	public void setPosition(int position) {
		_position = position;
	}

	public boolean isSample() {
		return _isSample;
	}

	public void setSample(boolean isSample) {
		_isSample = isSample;
	}

	public boolean isNameText() {
		return _isNameText;
	}

	public void setNameText(boolean isNameText) {
		_isNameText = isNameText;
	}

	public double getScale() {
		return _scale;
	}
	
	public void setScale(double scale) {
		_scale = scale;
	}
	
	public double getAlpha() {
		return _alpha;
	}
	
	public void setAlpha(double alpha) {
		_alpha = alpha;
	}	
	
	/**
	 * Swaps in the caller's own list, so later addItem calls append to that list.
	 */
	public void setItemsList(List<ItemDevice> items) {
		_itemsList = items;
	}

}
