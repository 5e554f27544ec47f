/*
 * Opens a server socket on the configured listen port and starts its own accept thread in the
 * constructor. Each accepted connection becomes a TaskUpload registered with MainApp.tasks.
 */
package wellavex;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/** リスナータスクマネージャ */
public class TaskListener implements Runnable {

	/** サーバーソケット */
	private ServerSocket listen = null;
	private Thread thread = null;

	/** コンストラクタ */
	public TaskListener() throws IOException {
		listen = new ServerSocket(MainApp.option.listen);
		thread = new Thread(this);
		thread.start();
	}

	/** スレッド実体 */
	@Override
	public void run() {
		try {
			while (!listen.isClosed()) {
				Socket socket = listen.accept();
				// A failure for one connection is only logged, and the loop keeps accepting.
				try {
					TaskUpload task = new TaskUpload(socket);
					MainApp.tasks.addItem(task);
					MainApp.window.putMessage("o 送信起動");
				} catch (Exception e) {
					MainApp.window.putMessage("x 送信起動");
					MainApp.window.putMessage("debug: " + e);
				}
			}
		} catch (Exception ge) {
		}
	}

	/** リソースの終了処理を行います。 */
	public void close() throws IOException {
		// Closing the socket makes the blocked accept throw, which ends run.
		if (listen != null)
			listen.close();
		thread = null;
	}
}
