/*
 * Serves one file to a peer over an accepted socket, on a thread of its own. The peer first sends
 * a digest line, which selects the shared file entry, then a line with the byte offset to start
 * from. The file in the send folder is read from that offset and streamed until the entry's size
 * is reached. The status in the task table is refreshed per chunk, and close releases everything
 * and removes the row on success or failure.
 */
package wellavex;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.Socket;

/** 送信タスクマネージャ */
public class TaskUpload extends TaskAbstract implements Runnable {

	/* アプリ内部で使用するリソース群 */
	private Socket socket = null;
	private BufferedReader reader = null;
	private PrintWriter writer = null;
	private Thread thread = null;
	private FileItem item = null;
	private long loaded = 0;

	private RandomAccessFile ifstream = null;
	private BufferedOutputStream osstream = null;

	/** コンストラクタ*/
	public TaskUpload(Socket socket) throws Exception {
		this.socket = socket;
		reader = new BufferedReader(new InputStreamReader(socket
				.getInputStream(), "JISAUTODETECT"));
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
			String digest = reader.readLine();
			// Until this lookup sets item, the table shows the task under the placeholder name.
			item = MainApp.files.getItem(digest);
			send();
			MainApp.window.putMessage("o 送信完了 <" + item.name + ">");
		} catch (Exception e) {
			MainApp.window.putMessage("x 送信中断");
			MainApp.window.putMessage("debug: " + e);
		} finally {
			try {
				close();
			} catch (Exception ge) {}
		}
	}

	/**
	 * 送信処理下請け
	 * @param buf バッファ
	 * @return 読込長
	 */
	private int readFully(byte[] buf) throws Exception {
		int offset = 0;
		int remain = buf.length;
		while (remain > 0) {
			int tmp = ifstream.read(buf, offset, remain);
			if (tmp < 0) {
				break;
			}
			remain -= tmp;
			offset += tmp;
		}
		return offset;
	}

	/** 送信処理 */
	private void send() throws Exception {
		ifstream = new RandomAccessFile(MainApp.option.updir + item.name, "r");
		osstream = new BufferedOutputStream(socket.getOutputStream());
		byte[] buf = new byte[0x20000];
		// The offset is the receiver's existing file length, so "1000" makes the first chunk begin
		// at byte 1000. A non-numeric line throws NumberFormatException and ends the task.
		loaded = Long.parseLong(reader.readLine());
		ifstream.seek(loaded);

		while (item.size - loaded > 0) {
			// File reads fill the 128 KiB buffer except at end of file, so only the last chunk can
			// be shorter than the buffer.
			int tmp = readFully(buf);
			if (tmp == 0)			/* 全部を送信する前にファイルが終わった */
				throw new IOException("file ended at " + loaded + "/" + item.size);
			osstream.write(buf, 0, tmp);
			loaded += tmp;
			MainApp.window.modelTasks.updateItem(this);
		}
	}

	/** リソースの終了処理を行います。 */
	@Override
	public void close() throws Exception {
		if (ifstream != null)
			ifstream.close();
		if (osstream != null)
			osstream.close();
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
		return "送信タスク";
	}

	/** タスク状況を返します。*/
	@Override
	public String getStatus() {
		long length = item != null ? item.size : -1;
		int per = (int) (((double) loaded) / length * 100);
		return per + "% - " + loaded + "/" + length;
	}
}
