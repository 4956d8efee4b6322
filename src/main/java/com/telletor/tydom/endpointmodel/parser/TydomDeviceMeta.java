/*
 * Describes what each endpoint of one device exposes: every endpoint has an id and an ordered list
 * of metadata entries, and each entry pairs a name with a permission and unit info. Unit info is
 * either a list of allowed string values or a numeric range with min, max, step and a unit. Both
 * forms report a numeric or string type through the shared interface, so a caller must check the
 * concrete class to read the values or range bounds.
 */
package com.telletor.tydom.endpointmodel.parser;

import java.util.ArrayList;
import java.util.List;

public class TydomDeviceMeta {
	private int _id;
	private ArrayList<Endpoint> _endpointsList = new ArrayList<Endpoint>();
	
	public TydomDeviceMeta(int p_id) {
		_id = p_id;
	}
	
	public int getId() { return _id; }
	/**
	 * Returns the live list, so endpoints added through it or through addEndpoint end up in the
	 * same list.
	 */
	public List<Endpoint> getEndpointsList() { return _endpointsList; }
	public void addEndpoint(Endpoint p_endpoint) { _endpointsList.add(p_endpoint); }
	
	public static class Endpoint {
		private int _id;
		private ArrayList<Metadata> _metadataList = new ArrayList<Metadata>();
		
		public Endpoint(int p_id) {
			_id = p_id;
		}
		
		public int getId() { return _id; }
		public List<Metadata> getMetadataList() { return _metadataList; }
		public void addData(Metadata p_data) { _metadataList.add(p_data); }
	}
	
	public static class Metadata {
		private String _name;
		private Permission _permission;
		private IUnitInfo _unitInfo;
		
		public Metadata(String p_name, Permission p_permission, IUnitInfo p_unitInfo) {
			_name = p_name;
			_permission = p_permission;
			_unitInfo = p_unitInfo;
		}
		
		public String getName() { return _name; }
		public Permission getPermission() { return _permission; }
		public IUnitInfo getUnitInfo() { return _unitInfo; }
		
		public enum Permission {
			r,
			w,
			rw
		}
	}
	
	public interface IUnitInfo {
		Type getType();
		public enum Type {
			numeric,
			string
		}
	}
	
	public static class UnitInfoList implements IUnitInfo {
		private ArrayList<String> _valuesList = new ArrayList<String>();
		private Type _type;
		
		public UnitInfoList(Type p_type) {
			_type = p_type;
		}
		
		/**
		 * Returns the live list, which addValue appends to.
		 */
		public List<String> getValuesList() { return _valuesList; }
		public void addValue(String p_value) { _valuesList.add(p_value); }
		
		@Override
		public Type getType() {
			return _type;
		}
		
	}
	
	public static class UnitInfoRange implements IUnitInfo {
		private double _min;
		private double _max;
		private double _step;
		/**
		 * The constructor always overwrites this default, so it stays null only when a null unit
		 * is passed.
		 */
		private Unit _unit = null;
		private Type _type;
		
		public UnitInfoRange(Type p_type, double p_min, double p_max, double p_step, Unit p_unit) {
			_type = p_type;
			_min = p_min;
			_max = p_max;
			_step = p_step;
			_unit = p_unit;
		}
		
		public Type getType() { return _type; }
		public double getMin() { return _min; }
		public double getMax() { return _max; }
		public double getStep() { return _step; }
		public Unit getUnit() { return _unit; }
		
		public enum Unit {
			degC,
			minute,
			percent
		}
	}
}
