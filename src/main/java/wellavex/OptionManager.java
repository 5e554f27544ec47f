/*
 * Loads six settings from a text file, one per line in a fixed order, and writes them back in that
 * same order when close is called. If reading fails partway, the fields read before the failure
 * keep their file values and the rest keep the defaults below. Each outcome is reported through
 * MainApp.window.
 */
package wellavex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 設定資源を管理します。
 */
public class OptionManager {

	String host = "localhost";
	String myhost = "";
	String downdir = "./down/";
	String updir = "./up/";
	String filename = null;
	int port = 8888;
	/**
	 * Default listen port, picked at random in 0 to 65535, which is kept only if loading stops
	 * before the third line.
	 */
	int listen = (int) (Math.random() * 65536);

	/** コンストラクタ */
	public OptionManager(String filename) {
		this.filename = filename;
		FileReader ifstream = null;
		BufferedReader reader = null;
		try {
			ifstream = new FileReader(filename);
			reader = new BufferedReader(ifstream);
			// This read order must match the write order in close.
			host = reader.readLine();
			// A missing line makes readLine return null, so parseInt throws and loading stops
			// here.
			port = Integer.parseInt(reader.readLine());
			listen = Integer.parseInt(reader.readLine());
			updir = reader.readLine();
			downdir = reader.readLine();
			myhost = reader.readLine();
			MainApp.window.putMessage("o 設定読込");
		} catch (Exception e) {
			MainApp.window.putMessage("x 設定読込");
			MainApp.window.putMessage("debug: " + e);
		} finally {
			try {
				if (reader != null) reader.close();
				if (ifstream != null) ifstream.close();
			} catch (Exception ge) {}
		}
	}

	/** リソースの終了処理を行います。 */
	public void close() {
		FileWriter ofstream = null;
		PrintWriter writer = null;
		try {
			// FileWriter truncates the existing file before the settings are written.
			ofstream = new FileWriter(filename);
			writer = new PrintWriter(ofstream);
			writer.println(host);
			writer.println(port);
			writer.println(listen);
			writer.println(updir);
			writer.println(downdir);
			writer.println(myhost);
			writer.flush();
			MainApp.window.putMessage("o 設定書込");
		} catch (Exception ge) {
			MainApp.window.putMessage("x 設定書込");
		} finally {
			try {
				if (writer != null) writer.close();
				if (ofstream != null) ofstream.close();
			} catch (Exception ge) {}
		}
	}
}
