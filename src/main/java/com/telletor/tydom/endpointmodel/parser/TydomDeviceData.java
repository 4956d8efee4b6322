/*
 * Holds the data read for one device: its numeric id and an ordered list of endpoints, each
 * keeping its own id and the name/value pairs added to it in insertion order.
 */
package com.telletor.tydom.endpointmodel.parser;

import java.util.ArrayList;
import java.util.List;

public class TydomDeviceData {
	private int _id;
	private ArrayList<Endpoint> _endpointsList = new ArrayList<Endpoint>();
	
	public TydomDeviceData(int p_id) {
		_id = p_id;
	}
	
	public int getId() { return _id; }
	/**
	 * Returns the live list, so changes made through it alter this device's endpoints.
	 */
	public List<Endpoint> getEndpointList() { return _endpointsList; }
	public void addEndpoint(Endpoint p_endpoint) { _endpointsList.add(p_endpoint); }
	
	public static class Data {
		private String _name;
		private Object _value;
		
		public Data(String p_name, Object p_value) {
			_name = p_name;
			_value = p_value;
		}
	}
	
	public static class Endpoint {
		private int _id;
		private ArrayList<Data> _dataList = new ArrayList<Data>();
		
		public Endpoint(int p_id) {
			_id = p_id;
		}
		
		public int getId() { return _id; }
		public List<Data> getDataList() { return _dataList; }
		public void addData(Data p_data) { _dataList.add(p_data); }
	}
}
