/*
 * Opens a line-based text connection to the server named in MainApp.option, reads the server's
 * first line as this client's host name, and then runs request-reply exchanges over that one
 * connection. Each request writes one line and then reads the reply from the shared reader, so
 * replies are matched to requests only by the order of reading. search reads a count line followed
 * by that many item lines and hands the parsed list to the search table model.
 */
package wellavex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

/**
 * @brief サーバーに接続しサーバーからの情報の取得および送信を管理するクラス . 
 */
public class ClientManager {

	/**
	 * コンストラクタ .
	 * @throws Exception 接続に失敗した場合 .
	 */
	public ClientManager() throws Exception {
		// 接続準備 .
		socket = new Socket(MainApp.option.host, MainApp.option.port);
		// Incoming text is decoded with Java's JISAUTODETECT decoder, while outgoing text is
		// always encoded as Shift_JIS.
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "JISAUTODETECT"));
		writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "Shift_JIS"));
		
		// host を取得する .
		host = reader.readLine();							// 相手が実際に見ているホストを更新する .
		// The host kept here is what FileItem records for local shares, so a non-empty myhost
		// changes the address other clients are told.
		String tmp = MainApp.option.myhost;
		if (tmp.length() > 0) {								// myhost が空の場合は host を変更しない .
			host = tmp;
		}
		// listen is the port advertised in each shared FileItem, not the server port used above.
		listen = MainApp.option.listen;						// ポート番号を設定する .
	}
	
	/**
	 * デストラクタ .
	 */	
	public void close() throws Exception {
		// The reader is not closed separately, because closing the socket also closes its input
		// stream.
		if (writer != null) {
			writer.close();
		}
		if (socket != null) {
			socket.close();
		}
	}
	
	// ネットワーク関連 .
	public String recvMessage() throws Exception {
		return reader.readLine();
	}
	public void sendMessage(String msg) {
		writer.println(msg);
		writer.flush();
	}
	public void addItem(FileItem item) throws Exception {
		sendMessage("ADD " + item);
		// Exactly one reply line is read per ADD or DEL, and it is shown as is.
		MainApp.window.putMessage(recvMessage());
	}
	public void delItem(FileItem item) throws Exception {
		sendMessage("DEL " + item);
		MainApp.window.putMessage(recvMessage());
	}
	public void search(String word) throws Exception {
		sendMessage("LS " + word);
		
		// データを取得する .
		ArrayList<FileItem> output = new ArrayList<FileItem>();
		// A missing or non-numeric count throws NumberFormatException before the model is touched,
		// so the previous search result stays shown.
		int size = Integer.parseInt(recvMessage());
		for (int i = 0; i < size; i++) {
			output.add(new FileItem(recvMessage()));
		}

		// 検索結果をModelに設定する .
		MainApp.window.modelSearch.setItems(output);
	}

	// メンバ変数 .
	private Socket socket = null;
	private BufferedReader reader = null;
	private PrintWriter writer = null;
	String host = null;
	int listen = 0;
}
