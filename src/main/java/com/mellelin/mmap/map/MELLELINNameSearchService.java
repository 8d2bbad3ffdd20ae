/*
 * Queries a remote name-search REST service with HTTP GET and turns its JSON replies into counts
 * or lists of places. The setters store URL-encoded region, county and type-code filters and the
 * StartIndex/StopIndex paging window as instance state, so they must be called before the query
 * methods that read them. The token is encoded once, in the constructor. Count methods fetch
 * through HttpRequest.readContentFromGet and return message.maxCount. Result methods open an
 * HttpURLConnection, read the UTF-8 body and map each message.features[i].attributes array to a
 * Poi or an AddressT. Every method expects a boolean "success" field and reports failure as -1 or
 * null instead of throwing.
 */
package com.mellelin.mmap.map;

import android.util.Log;

import com.mellelin.mmap.commons.EscapeUnescape;
import com.mellelin.mmap.commons.HttpRequest;
import com.mellelin.mmap.helper.AddressT;
import com.mellelin.mmap.helper.Poi;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MELLELINNameSearchService {

		private final String NSBaseLocation = "http://www.mapservice.example/imap/imapserver/defaultrest/services/Newscnamesearch";
		
		/**
		 * Stays empty when the constructor gets null, so requests then carry an empty token
		 * parameter.
		 */
		private String token = "";
		private String _region = "";
		private String _county = "";
		private String _typecode = "";
		/**
		 * Only the result methods send this paging window, not the count methods. The defaults
		 * send StartIndex=0 and StopIndex=10.
		 */
		private int _startindex = 0;
		private int _stopindex = 10;
		
		public MELLELINNameSearchService(String tk)
		{
			if (tk != null)
				token = EscapeUnescape.encode1(tk,"UTF-8");
		}
		
		/**
		 * Each filter setter URL-encodes its value before storing it, so the format calls insert
		 * the fields unchanged. The region travels as DiQuKey and the county as QuXianKey.
		 */
		public void setRegion(String region){
			_region = EscapeUnescape.encode1(region, "UTF-8");
		}
		public void setCounty(String city){
			_county = EscapeUnescape.encode1(city, "UTF-8");
		}
		public void setTypeCode(String value){
			_typecode = EscapeUnescape.encode1(value, "UTF-8");
		}
		
		public void setStartIndex(int id) {
			_startindex = id;
		}
		public void setStopIndex(int id) {
			_stopindex = id;
		}
		
		/**
		 * Sends the circle and the type-code filter only, ignoring region, county and paging.
		 * Doubles pass through %s as Double.toString, so a radius of 0.0001 is sent as 1.0E-4.
		 * Returns maxCount when success is true, and -1 otherwise, including on network or JSON
		 * errors.
		 */
		public int getBufferSearchCount(double x, double y, double radius, String keyname)
		{
			String encodestr = EscapeUnescape.encode1(keyname, "UTF-8");
			String strURL = String.format("%s/BufferSearchCount?centerX=%s&centerY=%s&radius=%s&typeCode=%s&keyname=%s&token=%s&pretty=true",
					NSBaseLocation, x,y,radius,_typecode, encodestr,token);
			
			String pageJson;
			try {
				pageJson = HttpRequest.readContentFromGet(strURL);
				JSONObject jsonObj = new JSONObject(pageJson);
				// The cast throws if "success" holds a non-boolean, and the catch turns that into
				// -1, the same as a missing field.
				Boolean b = (Boolean) jsonObj.get("success");
				if (b.booleanValue() == true)
				{
					JSONObject jsonMsg = jsonObj.getJSONObject("message");
					return jsonMsg.getInt("maxCount");
				}
				
				return -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return -1;
		}

		
		/**
		 * Unlike the buffer count, sends region, county and type code along with the encoded
		 * keyword. Returns -1 on any failure or when success is false.
		 */
		public int getNameSearchCount(String keyname)
		{
			String strURL = String.format("%s/SearchCount?keyname=%s&DiQuKey=%s&QuXianKey=%s&typeCode=%s&token=%s&pretty=true",
					NSBaseLocation, EscapeUnescape.encode1(keyname, "UTF-8"),_region,_county,_typecode,token);
			
			try {
				// The token is masked in the logged URL so its value does not reach the log.
				Log.i("getNameSearchCount", "count request url:"+ strURL.replace("token=" + token, "token=***"));
				
				String pageJson = HttpRequest.readContentFromGet(strURL);
				
				Log.i("getNameSearchCount", "count result json object string:"+ pageJson);
				
				JSONObject jsonObj = new JSONObject(pageJson);
				Boolean b = (Boolean) jsonObj.get("success");
				if (b.booleanValue() == true)
				{
					Log.i("getNameSearchCount", "get count success");
					
					JSONObject jsonMsg = jsonObj.getJSONObject("message");
					
					Log.i("getNameSearchCount", "get count message:"+ jsonMsg.toString());
					// maxCount is read twice, once for the log and once for the result. A missing
					// key already throws at this log line, giving -1.
					Log.i("getNameSearchCount", "get count maxCount in message:"+ jsonMsg.getInt("maxCount"));
					return jsonMsg.getInt("maxCount");
				}
				
				return -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return -1;
		}
	
		//缓冲区分析
		public ArrayList<Poi> getBufferSearchResult1(double x, double y,double radius,String keyname)
		{
			// The list is created before the request but is returned only when success is true. A
			// reply with no features gives an empty list, while a false success or any exception
			// gives null.
			ArrayList<Poi> list = new ArrayList<Poi>();
			
			String encodestr = EscapeUnescape.encode1(keyname, "UTF-8");
			String strURL = String.format("%s/BufferSearch?centerX=%s&centerY=%s&radius=%s&typeCode=%s&keyname=%s&StartIndex=%s&StopIndex=%s&token=%s&pretty=true",
					NSBaseLocation, x,y,radius,_typecode, encodestr, _startindex, _stopindex, token);
			
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				// The body is read line by line and joined without separators; the JSON parser
				// does not need the line breaks.
				URL u = new URL(strURL);
				HttpURLConnection http = (HttpURLConnection)u.openConnection();
				http.connect();
				InputStream is = http.getInputStream();
				
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = br.readLine()) != null)
					sb.append(line);
				
				br.close();
				http.disconnect();
				
				JSONObject jsonObj = new JSONObject(sb.toString());
				Boolean b = (Boolean) jsonObj.get("success");
				if (b.booleanValue() == true)
				{
					JSONArray jsonArray = jsonObj.getJSONObject("message").getJSONArray("features");
					
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonTemp = jsonArray.getJSONObject(i);
						
						// Attributes are positional. Index 0 is the id, 1 and 2 are the x and y
						// coordinates, and 3 to 8 fill the remaining fields in order. An array
						// shorter than nine entries throws, and the catch then discards every
						// feature already mapped and returns null.
						JSONArray jsonAttributes = jsonTemp.getJSONArray("attributes");
						// jsonAttributes 是按顺序的
						Poi address = new Poi();
						
						address.gid = jsonAttributes.getString(0);
						address.x = jsonAttributes.getDouble(1);
						address.y = jsonAttributes.getDouble(2);
						address.mc= jsonAttributes.getString(3);
						address.type= jsonAttributes.getString(4);
						address.dq= jsonAttributes.getString(5);
						address.qx= jsonAttributes.getString(6);
						address.dh= jsonAttributes.getString(7);
						address.dz= jsonAttributes.getString(8);
						
						list.add(address);
					}
					return list;
				}
				return null;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * Sends the same request as getBufferSearchResult1, with the same paging and filters, but
		 * maps each feature to an AddressT through its setters.
		 */
		public ArrayList<AddressT> getBufferSearchResult(double x, double y, double radius, String keyname)
		{
			ArrayList<AddressT> list = new ArrayList<AddressT>();
			
			String encodestr = EscapeUnescape.encode1(keyname, "UTF-8");
			String strURL = String.format("%s/BufferSearch?centerX=%s&centerY=%s&radius=%s&typeCode=%s&keyname=%s&StartIndex=%s&StopIndex=%s&token=%s&pretty=true",
					NSBaseLocation, x,y,radius,_typecode, encodestr, _startindex, _stopindex, token);
			
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				URL u = new URL(strURL);
				HttpURLConnection http = (HttpURLConnection)u.openConnection();
				http.connect();
				InputStream is = http.getInputStream();
				
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = br.readLine()) != null)
					sb.append(line);
				
				br.close();
				http.disconnect();
				
				JSONObject jsonObj = new JSONObject(sb.toString());
				Boolean b = (Boolean) jsonObj.get("success");
				if (b.booleanValue() == true)
				{
					JSONArray jsonArray = jsonObj.getJSONObject("message").getJSONArray("features");
					
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonTemp = jsonArray.getJSONObject(i);
						
						JSONArray jsonAttributes = jsonTemp.getJSONArray("attributes");
						AddressT address = new AddressT();
						// jsonAttributes 是按顺序的
						address.set_ID ( Integer.parseInt( jsonAttributes.get(0).toString() ) );  //gid 
						address.set_X ( Double.parseDouble( jsonAttributes.get(1).toString() ) );  //经度
						address.set_Y ( Double.parseDouble( jsonAttributes.get(2).toString() ) ) ; //纬度
						// The remaining fields take the element's toString, so a JSON null arrives
						// as the text "null" rather than a Java null.
						address.set_Name( jsonAttributes.get(3).toString() );
						address.set_Type( jsonAttributes.get(4).toString() );
						address.set_Region( jsonAttributes.get(5).toString() );
						address.set_County( jsonAttributes.get(6).toString() );
						address.set_PhoneNumber( jsonAttributes.get(7).toString() );
						address.set_AddressName( jsonAttributes.get(8).toString() );
						
						list.add(address);
					}
					return list;
				}
				return null;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Keyword search that uses region, county, type code and the paging window, with
		 * isOnlyName fixed to false. Returns Poi objects, or null on failure or a false success.
		 */
		public ArrayList<Poi> getNameSearchResult1(String keyname)
		{
			ArrayList<Poi> list = new ArrayList<Poi>();
			
			String strURL = String.format("%s/Search?keyname=%s&DiQuKey=%s&QuXianKey=%s&isOnlyName=false&typeCode=%s&StartIndex=%s&StopIndex=%s&token=%s&pretty=true",
					NSBaseLocation, EscapeUnescape.encode1(keyname, "UTF-8"),_region,_county,_typecode, _startindex, _stopindex, token);
			
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				URL u = new URL(strURL);
				HttpURLConnection http = (HttpURLConnection)u.openConnection();
				http.connect();
				InputStream is = http.getInputStream();
				
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = br.readLine()) != null)
					sb.append(line);
				
				br.close();
				http.disconnect();
				
				JSONObject jsonObj = new JSONObject(sb.toString());
				Boolean b = (Boolean) jsonObj.get("success");
				if (b.booleanValue() == true)
				{
					JSONArray jsonArray = jsonObj.getJSONObject("message").getJSONArray("features");
					
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonTemp = jsonArray.getJSONObject(i);
						
						JSONArray jsonAttributes = jsonTemp.getJSONArray("attributes");
						Poi address = new Poi();
						// jsonAttributes 是按顺序的
						
						address.gid = jsonAttributes.getString(0);
						address.x = jsonAttributes.getDouble(1);
						address.y = jsonAttributes.getDouble(2);
						address.mc= jsonAttributes.getString(3);
						address.type= jsonAttributes.getString(4);
						address.dq= jsonAttributes.getString(5);
						address.qx= jsonAttributes.getString(6);
						address.dh= jsonAttributes.getString(7);
						address.dz= jsonAttributes.getString(8);
						
						// Only this variant sets drawType, to 0; getBufferSearchResult1 leaves the
						// Poi's own initial value.
						address.drawType = 0;
						
						list.add(address);
					}
					return list;
				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		
		/**
		 * Sends the same request as getNameSearchResult1, but maps each feature to an AddressT the
		 * way getBufferSearchResult does, including the integer parse of index 0.
		 */
		public ArrayList<AddressT> getNameSearchResult(String keyname)
		{
			ArrayList<AddressT> list = new ArrayList<AddressT>();
			
			String strURL = String.format("%s/Search?keyname=%s&DiQuKey=%s&QuXianKey=%s&isOnlyName=false&typeCode=%s&StartIndex=%s&StopIndex=%s&token=%s&pretty=true",
					NSBaseLocation, EscapeUnescape.encode1(keyname, "UTF-8"),_region,_county,_typecode, _startindex, _stopindex, token);
			
			StringBuilder sb = new StringBuilder();
			String line;
			try {
				URL u = new URL(strURL);
				HttpURLConnection http = (HttpURLConnection)u.openConnection();
				http.connect();
				InputStream is = http.getInputStream();
				
				BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = br.readLine()) != null)
					sb.append(line);
				
				br.close();
				http.disconnect();
				
				JSONObject jsonObj = new JSONObject(sb.toString());
				Boolean b = (Boolean) jsonObj.get("success");
				if (b.booleanValue() == true)
				{
					JSONArray jsonArray = jsonObj.getJSONObject("message").getJSONArray("features");
					
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonTemp = jsonArray.getJSONObject(i);
						
						JSONArray jsonAttributes = jsonTemp.getJSONArray("attributes");
						AddressT address = new AddressT();
						address.set_ID ( Integer.parseInt( jsonAttributes.get(0).toString() ) );  //gid 
						address.set_X ( Double.parseDouble( jsonAttributes.get(1).toString() ) );  //经度
						address.set_Y ( Double.parseDouble( jsonAttributes.get(2).toString() ) ) ; //纬度
						address.set_Name( jsonAttributes.get(3).toString() );
						address.set_Type( jsonAttributes.get(4).toString() );
						address.set_Region( jsonAttributes.get(5).toString() );
						address.set_County( jsonAttributes.get(6).toString() );
						address.set_PhoneNumber( jsonAttributes.get(7).toString() );
						address.set_AddressName( jsonAttributes.get(8).toString() );
						
						list.add(address);
					}
					return list;
				}
				return null;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
}
