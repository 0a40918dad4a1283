/*
 * Turns one user's trip rows into a day-bounded trip table. doMain sorts the rows by start time,
 * builds a Stay or Move for each, and cuts the sequence into segments wherever more than one
 * calendar day passes between trips. Each segment goes through formatTrips, which reconciles every
 * adjacent pair with the first matching formatter. It then goes through fillTime, which stretches
 * it from midnight to 23:59:59.999, and formatOutput, which renders CSV fields. The rows of all
 * segments are written to the output file once at the end.
 */
package jp.wellavik.shibalab.cdrworks;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.ac.ut.csis.pflow.geom2.DateTimeUtils;
import jp.ac.ut.csis.pflow.geom2.DistanceUtils;
import jp.ac.ut.csis.pflow.geom2.ILonLatTime;
import jp.ac.ut.csis.pflow.interpolation.trip.GpsTripParser;
import jp.ac.ut.csis.pflow.interpolation.trip.ITrip;
import jp.ac.ut.csis.pflow.interpolation.trip.Move;
import jp.ac.ut.csis.pflow.interpolation.trip.Stay;
import jp.ac.ut.csis.pflow.interpolation.trip.TransportMode;
import jp.ac.ut.csis.pflow.interpolation.tripformatter.FormatMove2Move;
import jp.ac.ut.csis.pflow.interpolation.tripformatter.FormatMove2Stay;
import jp.ac.ut.csis.pflow.interpolation.tripformatter.FormatStay2Move;
import jp.ac.ut.csis.pflow.interpolation.tripformatter.FormatStay2Stay;
import jp.ac.ut.csis.pflow.interpolation.tripformatter.ITripFormatter;
import jp.ac.ut.csis.pflow.thread.ARunningThread;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class TripFormatterThread extends ARunningThread {

	private File _outputFile;
	private String _uid;
	private List<List<String>> _trips;
	/**
	 * Tried in this order for each adjacent pair, and the first whose check accepts the pair does
	 * the formatting.
	 */
	private List<ITripFormatter> _formatterList;

	public TripFormatterThread(TripFormatterMain mainThread, File outputFile, String uid, List<List<String>> trips) {
		super(mainThread);
		_outputFile = outputFile;
		_uid = uid;
		_trips = trips;

		_formatterList = new ArrayList<>();

		_formatterList.add(new FormatStay2Stay());
		_formatterList.add(new FormatStay2Move());
		_formatterList.add(new FormatMove2Stay());
		_formatterList.add(new FormatMove2Move());
	}

	@Override
	protected void doMain() {

		List<List<String>> results = new ArrayList<>();

		// Sorts on the start-time text, which matches time order for the fixed-width "yyyy-MM-dd
		// HH:mm:ss" form; it reorders the list passed in.
		Collections.sort(_trips, new Comparator<List<String>>() {

			@Override
			public int compare(List<String> a, List<String> b) {
				String ta = a.get(1);
				String tb = b.get(1);
				return ta.compareTo(tb);
			}
		});

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		List<ITrip> tripSegment = new ArrayList<>();
		Date datePrevTe = null;

		for (List<String> tripTokens : _trips) {

			try {
				String strMode = tripTokens.get(0);
				String strTs = tripTokens.get(1);
				String strTe = tripTokens.get(2);
				String strTraj = tripTokens.get(3);

				TransportMode transport = null;
				try {
					// Mode names the enum does not know become UNKNOWN instead of failing the row.
					transport = TransportMode.valueOf(strMode);
				}
				catch (IllegalArgumentException exp) {
					transport = TransportMode.UNKNOWN;
				}

				Date dateTs = sdf.parse(strTs);
				Date dateTe = sdf.parse(strTe);

				List<ILonLatTime> pointList = GpsTripParser.parseTrajectory(strTraj);

				// A row without points adds no trip and leaves datePrevTe unchanged, so the next
				// gap is measured from the last kept trip.
				if (pointList != null && !pointList.isEmpty()) {

					ITrip trip = null;
					if (transport == TransportMode.STAY) {
						ILonLatTime psTime = pointList.get(0);
						// A stay takes its times from the row and its place from its first point.
						trip = new Stay(_uid, dateTs, dateTe, psTime.getLon(), psTime.getLat());
					}
					else {
						trip = new Move(_uid, transport, pointList);
					}

					// A gap of more than one calendar day closes the current segment, which is
					// formatted and filled to whole days separately.
					if (datePrevTe != null && diffDate(datePrevTe, dateTs) > 1) {
						List<ITrip> orgArray1 = formatTrips(tripSegment);
						List<ITrip> orgArray2 = fillTime(orgArray1);
						results.addAll(formatOutput(orgArray2));
						tripSegment = new ArrayList<>();
					}

					tripSegment.add(trip);

					datePrevTe = dateTe;
				}

			}
			catch (ParseException exp) {
				// A row whose times fail to parse is logged and skipped, and later rows go on.
				exp.printStackTrace();
			}
		}

		// Formats the last open segment, which no later gap closes.
		if (tripSegment != null && !tripSegment.isEmpty()) {
			List<ITrip> orgArray1 = formatTrips(tripSegment);
			List<ITrip> orgArray2 = fillTime(orgArray1);
			results.addAll(formatOutput(orgArray2));
		}

		try (BufferedWriter bw = Files.newBufferedWriter(_outputFile.toPath());) {

			for (List<String> res : results) {
				bw.write(StringUtils.join(res, ","));
				bw.newLine();
			}

		}
		catch (IOException exp) {
			exp.printStackTrace();
		}

	}

	// difference in calendar days between two dates
	private int diffDate(Date date0, Date date1) {
		// Counts whole days between the two dates' midnights, also across New Year; rounding absorbs
		// a daylight saving hour.
		long t0 = DateUtils.truncate(date0, Calendar.DATE).getTime();
		long t1 = DateUtils.truncate(date1, Calendar.DATE).getTime();
		return (int) Math.round((double) (t1 - t0) / DateUtils.MILLIS_PER_DAY);
	}

	private List<List<String>> formatOutput(List<ITrip> trips) {

		List<List<String>> output = new ArrayList<>();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		for (ITrip trip : trips) {

			String id = trip.getUid();

			ILonLatTime p0 = trip.getStartPoint();
			ILonLatTime p1 = trip.getEndPoint();

			double dist = DistanceUtils.distance(p0, p1);
			long dura = DateTimeUtils.getDuration(p0, p1) / 1000;
			double vel = dist / dura * 3.6;

			// Columns are uid, mode, blank, start time, lon, lat, blank, end time, lon, lat,
			// straight-line distance, whole seconds and speed from those two, then the trajectory
			// text.
			output.add(Arrays.asList(
					id, trip.getTransportMode().toString(), "",
					sdf.format(p0.getTimeStamp()), String.format("%.08f", p0.getLon()), String.format("%.08f", p0.getLat()), "",
					sdf.format(p1.getTimeStamp()), String.format("%.08f", p1.getLon()), String.format("%.08f", p1.getLat()),
					String.format("%.03f", dist), String.valueOf(dura), String.format("%.03f", vel), GpsTripParser.composeTrajectoryString(trip)));
		}

		return output;
	}

	private List<ITrip> formatTrips(List<ITrip> trips) {

		ITrip prev = null;
		List<ITrip> result = new ArrayList<>();

		for (int i = 0; i < trips.size(); i++) {

			ITrip cur = trips.get(i);

			// A move with a single point has no path, so it becomes a stay at that point with the
			// same times.
			if (cur.getTransportMode() != TransportMode.STAY) {
				Move move = Move.class.cast(cur);
				if (move.getTrajectory().size() == 1) {
					ILonLatTime p = cur.getStartPoint();
					cur = new Stay(cur.getUid(), cur.getStartTime(), cur.getEndTime(), p.getLon(), p.getLat());
				}
			}

			if (prev != null) {

				List<ITrip> temp = null;

				for (ITripFormatter formatter : _formatterList) {
					if (formatter.check(prev, cur)) {
						temp = formatter.format(prev, cur);

						break;
					}
				}

				// The formatter's list replaces the previous trip, since it may reshape both trips
				// of the pair; its last entry becomes prev for the next pair.
				result.remove(result.size() - 1);
				result.addAll(temp);

				prev = result.get(result.size() - 1);
			}
			else {
				result.add(cur);
				prev = cur;
			}
		}

		return result;
	}

	// extend the first and last trips so that the sequence covers the whole day
	protected List<ITrip> fillTime(List<ITrip> trips) {

		// Needs a non-empty list; it changes the list and its trips in place and returns the same
		// list.
		ITrip trip0 = trips.get(0);
		ILonLatTime org1 = trip0.getStartPoint();
		// Midnight of the first start point's day, in the default time zone.
		Date ts0 = DateUtils.setHours(DateUtils.setMinutes(DateUtils.setSeconds(DateUtils.setMilliseconds(org1.getTimeStamp(), 0), 0), 0), 0);

		Date te0 = null;

		// A leading stay is stretched back to midnight, and a leading move gets a new stay from
		// midnight to its start at its first point.
		if (trip0.getTransportMode() == TransportMode.STAY) {
			te0 = Date.class.cast(trip0.getEndTime().clone());
			trip0.setStartTime(ts0);
			trip0.setEndTime(te0);
		}
		else {
			te0 = Date.class.cast(trip0.getStartTime().clone());
			trips.add(0, new Stay(trip0.getUid(), ts0, te0, org1.getLon(), org1.getLat()));
		}

		ITrip trip1 = trips.get(trips.size() - 1);

		ILonLatTime dst = trip1.getEndPoint();
		Date ts1 = null;
		// 23:59:59.999 of the last end point's day.
		Date te1 = DateUtils.setHours(DateUtils.setMinutes(DateUtils.setSeconds(DateUtils.setMilliseconds(dst.getTimeStamp(), 999), 59), 59), 23);

		// The end works the same way: a trailing stay runs on to 23:59:59.999, and a trailing move
		// gets a stay after it at its last point. With a single trip, both steps apply to that one
		// trip.
		if (trip1.getTransportMode() == TransportMode.STAY) {
			ts1 = Date.class.cast(trip1.getStartTime().clone());
			trip1.setStartTime(ts1);
			trip1.setEndTime(te1);
		}
		else {
			ts1 = Date.class.cast(trip1.getEndTime().clone());
			trips.add(new Stay(trip1.getUid(), ts1, te1, dst.getLon(), dst.getLat()));
		}

		return trips;
	}

}
