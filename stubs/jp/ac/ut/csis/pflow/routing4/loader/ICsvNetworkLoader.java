// Stand-in for the pflow library's routing4.loader.ICsvNetworkLoader, written from this project's
// calls.
package jp.ac.ut.csis.pflow.routing4.loader;

import jp.ac.ut.csis.pflow.routing4.res.Network;

public interface ICsvNetworkLoader {
	public enum Delimiter { CSV, TSV }

	public Network load();
}
