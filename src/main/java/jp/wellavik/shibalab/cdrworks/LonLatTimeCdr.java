/*
 * A LonLatTime point that also carries CDR fields: caller, callee, IMEI, BTS id and duration. Only
 * the BTS id has a setter, so relocation can replace it; coordinates change through the inherited
 * setLocation.
 */
package jp.wellavik.shibalab.cdrworks;

import java.util.Date;

import jp.ac.ut.csis.pflow.geom2.LonLatTime;

public class LonLatTimeCdr extends LonLatTime {
	private static final long serialVersionUID = -8644379451397751078L;
	private String _caller;
	private String _callee;
	private String _imei;
	private int _btsId;
	private int _duration;

	// constructor
	public LonLatTimeCdr(double lon, double lat, Date ts,
			String caller, String callee, String imei, int btsId, int duration) {
		super(lon, lat, ts);
		_caller = caller;
		_callee = callee;
		_imei = imei;
		_btsId = btsId;
		_duration = duration;
	}
	// constructor
	public LonLatTimeCdr(double lon, double lat, Date ts, String caller, int btsId) {
		// This is the form used when trajectories are parsed. The user id is stored as caller,
		// callee and IMEI stay null, and duration is -1.
		this(lon, lat, ts, caller, null, null, btsId, -1);
	}

	// get
	public String getCaller() { return _caller; }
	public String getCallee() { return _callee; }
	public String getImei() { return _imei; }
	public int getBtsId() { return _btsId; }
	public void setBtsId(int btsId) { _btsId = btsId; }
	public int getDuration() { return _duration; }
}
