/*
 * Holds the pie geometry and the two DataStore column names that Pie reads for each row. toJson
 * renders the geometry as a series object of type "pie" with an empty name, a two-element radius
 * array, and a center array only when at least one coordinate is nonzero.
 */
package com.solvovex.framework.taglib.chart.pie;

import com.solvovex.framework.exception.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PieSeries {
		//内半径
		private int inradius=0;
		
		//外半径
		private int outradius;
		
		//横坐标
		private int center_x=0; 
		
		//纵坐标
		private int center_y=0;
		
		//key字段
		private String keyDsColunmName;
		
		//value字段
		private String valueDsColunmName;

		
		public int getInradius() {
			return inradius;
		}

		public void setInradius(int inradius) {
			this.inradius = inradius;
		}

		public int getOutradius() {
			return outradius;
		}

		public void setOutradius(int outradius) {
			this.outradius = outradius;
		}

		public int getCenter_x() {
			return center_x;
		}

		public void setCenter_x(int center_x) {
			this.center_x = center_x;
		}

		public int getCenter_y() {
			return center_y;
		}

		public void setCenter_y(int center_y) {
			this.center_y = center_y;
		}

		public String getKeyDsColunmName() {
			return keyDsColunmName;
		}

		public void setKeyDsColunmName(String keyDsColunmName) {
			this.keyDsColunmName = keyDsColunmName;
		}

		public String getValueDsColunmName() {
			return valueDsColunmName;
		}

		public void setValueDsColunmName(String valueDsColunmName) {
			this.valueDsColunmName = valueDsColunmName;
		}

		public JSONObject toJson() throws JSONException, AppException{
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("name", "");
			jsonObject.put("type", "pie");
			JSONArray vradiusjson=new JSONArray();
			// The radius array is always [inradius, outradius], e.g. inradius 0 and outradius 80
			// give [0, 80].
			vradiusjson.put(0, getInradius());
			vradiusjson.put(1, getOutradius());
			jsonObject.put("radius", vradiusjson);
			JSONArray vcenterjson=new JSONArray();
			
			// The center depends on which coordinates are zero. Both nonzero gives [x, y], e.g.
			// [300, 200]. Only y nonzero gives the one-element [y], e.g. y=50 gives [50]. Only x
			// nonzero gives [x]. When both are zero, no "center" key is written.
			if(getCenter_x()!=0&&getCenter_y()!=0){
				
				vcenterjson.put(0, getCenter_x());
				vcenterjson.put(1, getCenter_y());
				jsonObject.put("center", vcenterjson);
				
			}else if(getCenter_x()==0&&getCenter_y()!=0){
				
				vcenterjson.put(0, getCenter_y());
				jsonObject.put("center", vcenterjson);
				
			}else if(getCenter_y()==0&&getCenter_x()!=0){
				
				vcenterjson.put(0, getCenter_x());
				jsonObject.put("center", vcenterjson);
			}
		
			return jsonObject;
		}
}
