// Stand-in for the pflow library's interpolation.trip.TransportMode, written from this project's
// calls.
package jp.ac.ut.csis.pflow.interpolation.trip;

public enum TransportMode { STAY, WALK, BIKE, CAR, TRAIN, UNKNOWN }
