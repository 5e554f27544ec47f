/*
 * Fetches one remote file over a new socket on its own thread and appends it to the receive
 * folder, resuming after whatever bytes the local file already holds. The constructor connects,
 * adds the task to the task table and starts the thread. run sends the item's hash line, then recv
 * sends the local length as the start offset and copies bytes until the expected size is reached.
 * close releases the streams and socket and removes the row, whether the transfer finished or
 * failed.
 */
package wellavex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

/** 受信タスクマネージャ */
public class TaskDownload extends TaskAbstract implements Runnable {

	/* アプリ内部で使用するリソース群 */
	private Socket socket = null;
	private BufferedReader reader = null;
	private PrintWriter writer = null;
	private Thread thread = null;
	private FileItem item = null;
	private long loaded = 0;

	private BufferedInputStream isstream = null;
	private FileOutputStream ofstream = null;

	/** コンストラクタ*/
	public TaskDownload(FileItem item) throws Exception {
		// Connecting happens here, so an unreachable host throws before the task is added to the
		// table or its thread is started.
		socket = new Socket(item.host, item.port);
		this.item = item;
		reader = new BufferedReader(new InputStreamReader(
				socket.getInputStream(), "JISAUTODETECT"));
		writer = new PrintWriter(new OutputStreamWriter(socket
				.getOutputStream(), "Shift_JIS"));
		MainApp.window.modelTasks.addItem(this);
		thread = new Thread(this);
		thread.start();
	}

	/* スレッドの実体 */
	@Override
	public void run() {
		try {
			writer.println(item.hash);
			writer.flush();
			recv();
			MainApp.window.putMessage("o 受信完了 <" + item.name + ">");
		} catch (Exception e) {
			MainApp.window.putMessage("x 受信中断 <" + item.name + ">");
			MainApp.window.putMessage("debug: " + e);
		} finally {
			try {
				close();
			} catch (Exception ge) {}
		}
	}

	/**
	 * 受信処理下請け
	 * @param buf バッファ
	 * @return 読込長
	 */
	private int readFully(byte[] buf) throws Exception {
		int offset = 0;
		int remain = buf.length;
		while (remain > 0) {
			int tmp = isstream.read(buf, offset, remain);
			if (tmp < 0) {
				break;
			}
			remain -= tmp;
			offset += tmp;
		}
		return offset;
	}

	/** 受信処理 */
	private void recv() throws Exception {
		File outfile = resolveDownloadFile(MainApp.option.downdir, item.name);
		isstream = new BufferedInputStream(socket.getInputStream());
		// Append mode together with the length read next makes the transfer resume. A 1000-byte
		// partial file of a 5000-byte item sends "1000" and then expects the remaining 4000 bytes.
		ofstream = new FileOutputStream(outfile, true);
		byte[] buf = new byte[0x20000];
		loaded = outfile.length();
		writer.println(loaded);
		writer.flush();

		while (item.size - loaded > 0) {
			// readFully blocks until the 128 KiB buffer is full or the stream ends. The final,
			// shorter chunk therefore completes only when the peer closes the connection.
			int tmp = readFully(buf);
			if (tmp == 0)			/* 全部を受信する前に相手が切断した */
				throw new IOException("connection closed at " + loaded + "/" + item.size);
			ofstream.write(buf, 0, tmp);
			loaded += tmp;
			MainApp.window.modelTasks.updateItem(this);
		}
	}

	/**
	 * 受信フォルダ内の保存先ファイルを求めます。
	 * @param dir 受信フォルダ
	 * @param name ファイル名
	 * @return 保存先ファイル
	 */
	private static File resolveDownloadFile(String dir, String name)
			throws IOException {
		// Appending "x" and taking the parent yields the folder itself when dir ends with a
		// separator. For example, "/recv/" gives the base "/recv", so "a.txt" passes, while
		// "../a.txt" resolves to "/a.txt" and is rejected.
		File base = new File(dir + "x").getCanonicalFile().getParentFile();
		File outfile = new File(dir + name);
		String basePath = base.getPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		if (!outfile.getCanonicalPath().startsWith(basePath))
			throw new IOException("invalid file name: " + name);
		return outfile;
	}

	/** リソースの終了処理を行います。 */
	@Override
	public void close() throws Exception {
		if (isstream != null)
			isstream.close();
		if (ofstream != null)
			ofstream.close();
		if (writer != null)
			writer.close();
		if (socket != null)
			socket.close();
		MainApp.window.modelTasks.deleteItem(this);
	}

	/** タスク名を返します。*/
	@Override
	public String getName() {
		return item != null ? item.name : "未取得";
	}

	/** タスク種別を返します。 */
	@Override
	public String getType() {
		return "受信タスク";
	}

	/** タスク状況を返します。*/
	@Override
	public String getStatus() {
		long length = item != null ? item.size : -1;
		int per = (int) (((double) loaded) / length * 100);
		return per + "% - " + loaded + "/" + length;
	}
}
