// Stand-in for the pflow library's routing4.logic.transport.Transport, written from this project's
// calls.
package jp.ac.ut.csis.pflow.routing4.logic.transport;

public enum Transport implements ITransport {
	/** 40 km/h */
	VEHICLE(40.0 / 3.6);

	private double _velocity;

	private Transport(double velocity) {
		_velocity = velocity;
	}

	public double getVelocity() { return _velocity; }
}
