/*
 * Abstract base joining ServiceCallback and Android ServiceConnection, with no members.
 */
package unnamed;

import android.content.ServiceConnection;

public abstract class AbstractServiceConnection implements ServiceCallback, ServiceConnection {

}
