/*
 * Abstract serializable slf4j Logger base whose getName returns null.
 */
package unnamed;

import java.io.Serializable;

abstract class AbstractNamedLogger implements org.slf4j.Logger, Serializable {

	public String getName() {
		return null;
	}
}
