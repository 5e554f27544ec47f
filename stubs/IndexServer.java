/*
 * WellaVex インデックスサーバーの代替 .
 * 本物のサーバーはプロジェクトに含まれないため，このプロジェクトのために書いた小さな代替である .
 * 起動: java stubs/IndexServer.java [port]（省略時は 8888） .
 *
 * 行単位のテキスト（Shift_JIS）で次のコマンドに応答する .
 *   接続時   : クライアントのアドレスを1行送る .
 *   ADD item : 共有ファイルの情報（name//size//hash//host//port）を登録し，1行応答する .
 *   DEL item : 共有ファイルの情報を削除し，1行応答する .
 *   LS word  : ファイル名が正規表現 word に一致する件数と，その情報を1行ずつ送る .
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** インデックスサーバー（1接続1スレッド） */
public class IndexServer implements Runnable {

	/** すべての接続で共有する登録情報 */
	private static final ArrayList<String> items = new ArrayList<String>();

	/** 接続中のソケット */
	private Socket socket = null;

	/**
	 * エントリポイント . 接続を待ち受け，接続ごとにスレッドを起動する .
	 * @param args 待受ポート（省略時は 8888） .
	 */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		ServerSocket listen = new ServerSocket(port);
		System.out.println("IndexServer: port " + port);
		while (true) {
			new Thread(new IndexServer(listen.accept())).start();
		}
	}

	/** コンストラクタ */
	public IndexServer(Socket socket) {
		this.socket = socket;
	}

	/** スレッド実体 */
	@Override
	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "Shift_JIS"));
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "Shift_JIS"), true);
			writer.println(socket.getInetAddress().getHostAddress());	// 相手から見たアドレスを知らせる .
			String line;
			while ((line = reader.readLine()) != null) {
				String[] tokens = line.split(" ", 2);
				String arg = tokens.length > 1 ? tokens[1] : "";
				if (tokens[0].equals("ADD")) {
					synchronized (items) {
						items.add(arg);
					}
					writer.println("o 登録 <" + getName(arg) + ">");
				} else if (tokens[0].equals("DEL")) {
					boolean removed;
					synchronized (items) {
						removed = items.remove(arg);
					}
					writer.println((removed ? "o" : "x") + " 削除 <" + getName(arg) + ">");
				} else if (tokens[0].equals("LS")) {
					ArrayList<String> found = search(arg);
					writer.println(found.size());
					for (String item : found) {
						writer.println(item);
					}
				}
			}
		} catch (Exception e) {
			// 切断された .
		} finally {
			try {
				socket.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * ファイル名が正規表現に一致する登録情報を集める .
	 * @param word 正規表現（不正な場合は0件） .
	 * @return 一致した登録情報 .
	 */
	private static ArrayList<String> search(String word) {
		ArrayList<String> found = new ArrayList<String>();
		try {
			Pattern pattern = Pattern.compile(word);
			synchronized (items) {
				for (String item : items) {
					if (pattern.matcher(getName(item)).find()) {
						found.add(item);
					}
				}
			}
		} catch (PatternSyntaxException e) {
			// 0件とする .
		}
		return found;
	}

	/** 登録情報からファイル名を取り出す */
	private static String getName(String item) {
		return item.split("//", 2)[0];
	}
}
