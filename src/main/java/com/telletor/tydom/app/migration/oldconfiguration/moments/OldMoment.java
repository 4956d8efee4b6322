/*
 * Models a moment record from the old configuration: an id, name and color, optional scheduling
 * values that stay null until set, a list of weekdays and a list of device actions. ItemDevice
 * entries are created through addItem, which pairs a device with the state and level strings to
 * apply. Copies come from two places. The copy constructor keeps only id and color and derives a
 * metadata name. clone takes a new id and carries over everything else.
 */
package com.telletor.tydom.app.migration.oldconfiguration.moments;

import com.telletor.tydom.app.migration.Migration;
import com.telletor.tydom.app.migration.oldconfiguration.devices.OldDevice;

import java.util.ArrayList;
import java.util.List;

public class OldMoment {

	public class ItemDevice {	
		
		private OldDevice 				_Old_device;
		private String 					_state;
		private String 					_level;		
		
		/**
		 * ItemDevice declares no _hash, so this assigns the enclosing OldMoment's _hash, replacing
		 * it with a new Migration.getHash() value each time an item is added.
		 */
		private ItemDevice(OldDevice Old_device, String state, String level) {
			_hash = Migration.getHash();
			_Old_device = Old_device;
			_state = state;
			_level = level;			
		}
		
		public OldDevice getDevice() {
			return _Old_device;
		}
		
		public String getState() {
			return _state;
		}
		
		public String getLevel() {
			return _level;
		}
	}
	
	private static final String 				DEFAULT_METADATA_NAME = "METADATA_MOMENT";	
	
	private long 								_id;
	private int 								_hash;
	private String								_name;
	private long 								_color;
	
	/**
	 * The boxed types leave each scheduling value null until its setter runs, so callers must
	 * check for null before unboxing.
	 */
	private Integer 							_hour;
	private Integer 							_minute;
	private Boolean 							_sunrise;
	private Integer 							_shift;
	
	private Integer 							_limiteHour;
	private Integer 							_limiteMinute;
	private ArrayList<Integer> 					_days = new ArrayList<Integer>();
		
	private List<ItemDevice> 					_itemsList 	= new ArrayList<ItemDevice>();
	
	public OldMoment(long id, String name, long color) {		
		_id = id;		
		_name = name;
		_color = color;		
		_hash = Migration.getHash();
	}
		
	/**
	 * Keeps id and color and sets the name to DEFAULT_METADATA_NAME plus the id, so id 42 gives
	 * METADATA_MOMENT42. It assigns no hash, which stays 0, leaves the schedule fields null, and
	 * starts the item and day lists empty.
	 */
	public OldMoment(OldMoment Old_moment) {
		_id = Old_moment.getId();		
		_name = Old_moment.getMetaDataName();		
		_color = Old_moment.getColor();		
	}
	
	public long getId() {
		return _id;
	}
	
	public int getHash() {
		return _hash;
	}
	
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}	
	
	public long getColor() {
		return _color;
	}
	
	public Integer getHour() {
		return _hour;
	}	
	
	public void setHour(Integer hour) {
		_hour = hour;
	}
	
	public Integer getMinute() {
		return _minute;
	}	
	
	public void setMinute(Integer minute) {
		_minute = minute;
	}
	
	public Boolean isSunrise() {
		return _sunrise;
	}	
	
	public void setSunrise(Boolean sunrise) {
		_sunrise = sunrise;
	}
	
	public Integer getShift() {
		return _shift;
	}	
	
	public void setShift(Integer shift) {
		_shift = shift;
	}
	
	public Integer getLimiteHour() {
		return _limiteHour;
	}	
	
	public void setLimiteHour(Integer limiteHour) {
		_limiteHour = limiteHour;
	}
	
	public Integer getLimiteMinute() {
		return _limiteMinute;
	}	
	
	public void setLimiteMinute(Integer limiteMinute) {
		_limiteMinute = limiteMinute;
	}
	
	public ArrayList<Integer> getDays() {
		return _days;
	}
	
	/**
	 * Stores the given list itself, so later changes the caller makes to it show up here.
	 */
	public void setDays(ArrayList<Integer> days) {
		_days = days;
	}	
	
	public void addItem(OldDevice device, String state, String level) {
		_itemsList.add(new ItemDevice(device, state, level));
	}	
	
	public void setItems(List<ItemDevice> items) {
		_itemsList = items;
	}	
	
	public List<ItemDevice> getItemList() {
		return _itemsList;
	}	
	
	private String getMetaDataName() {
		return DEFAULT_METADATA_NAME + _id;
	}	
	
	@Override
	public String toString()
	{
		StringBuilder stringBuilder = new StringBuilder();
		
		// Object.toString supplies the class name and hash code; each item then prints its
		// device's usage and name, followed by its level, not its state.
		stringBuilder.append(super.toString());
		stringBuilder.append("\t\tDevices\n");
		for (ItemDevice item : _itemsList)
		{
			stringBuilder.append("\t\t\t" + item._Old_device.getUsage() + "\t" + item._Old_device.getName() + "\n");
			stringBuilder.append("\t\t\t\tValue\t" + item._level + "\n");
		}
		
		return stringBuilder.toString();
	}
	
	/**
	 * The new moment gets a fresh hash from the constructor. _days and _itemsList are assigned by
	 * reference, so adding an item or a day to either moment changes both.
	 */
	public OldMoment clone (long id) {
		OldMoment clonedMoment = new OldMoment(id, _name, _color);
		clonedMoment.setHour(_hour);
		clonedMoment.setMinute(_minute);
		clonedMoment.setSunrise(_sunrise);
		clonedMoment.setShift(_shift);
		clonedMoment.setLimiteHour(_limiteHour);
		clonedMoment.setLimiteMinute(_limiteMinute);
		clonedMoment.setDays(_days);
		clonedMoment.setItems(_itemsList);
		return  clonedMoment;
	}
	
}
