// Stand-in for the pflow library's routing4.logic.transport.ITransport, written from this
// project's calls.
package jp.ac.ut.csis.pflow.routing4.logic.transport;

public interface ITransport {
	/** @return travel speed in metres a second */
	public double getVelocity();
}
