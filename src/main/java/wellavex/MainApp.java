/*
 * Entry point and static registry through which the other classes reach each other. main creates
 * the window, tasks and options, while online() creates the client, listener and file list, and
 * offline() releases them. Each action sets the window's busy or scan flag, calls applyState, and
 * reports an "o" or "x" message. online always ends with update(), whether or not the connection
 * succeeded.
 */
package wellavex;

/** 
 * @brief アプリの核となるクラス . mainメソッドを持ち，他クラスへのアクセス窓口となる．
 */
public class MainApp {

	/**
	 * アプリケーションのエントリポイント . 必要なクラスを起動する .
	 */
	public static void main(String[] args) {
		// メンバ変数を初期化する .
		window  = MainView.getInstance();				// ウィンドウは最も先に開く .
		tasks   = new TaskManager();
		option  = new OptionManager("config.ini");
	}
	
	/**
	 * 終了イベントが発生した時に呼び出されるメソッド . 
	 */
	public static void exit() {
		try {
			// ボタンを無効化する .
			window.setBusy(true);
			window.applyState();

			// リソースを開放する(各クラスのデストラクタを呼び出す) .
			if (client != null) {					// クライアントが起動している .
				// Going offline first saves the list and unregisters the shares while the
				// connection is still open.
				offline();							// サーバーから切断する .
			}
			tasks.close();
			option.close();
		} catch (Exception e) {
			// スタックトレースを表示する .
			e.printStackTrace();
		} finally {
			// アプリを終了する .
			System.exit(0);
		}
	}
	
	/**
	 * サーバーに接続するメソッド .
	 * <p>呼び出し時の状態に関わらず再接続を行う．</p>
	 */
	public static void online() {
		try {
			// ボタンを無効化する .
			window.setBusy(true);
			window.applyState();

			// 接続する .
			client = new ClientManager();		// 接続 .
			listen = new TaskListener();
			// FileManager must come after ClientManager, because its constructor sends ADD for
			// each listed item through client.
			files  = new FileManager("upload.ini");
			window.setOnline(true);

			// メッセージを表示する .
			window.putMessage("o サーバー接続 <" + option.host + ">");
		} catch (Exception e) {
			// スレッドをクローズする .
			try {
				// Only client and listen are closed on failure, and both fields keep their
				// objects, so later calls see them as non-null.
				if (client != null) {
					client.close();
				}
				if (listen != null) {
					listen.close();
				}
			} catch(Exception ex){
				// 特に何もしない .
			} finally {
				// メッセージを表示する .
				window.putMessage("x サーバー接続 <" + option.host + ">");
				window.putMessage("debug: " + e);	// デバッグ用のメッセージを表示する .
			}
		} finally {
			// ボタンを有効化する．また再接続に伴いリストを更新する .
			window.setBusy(false);
			window.applyState();
			// Runs even after a failed connection. A null files then throws inside update, where
			// it is reported as a failed list refresh.
			update();
		}
	}
	
	/**
	 * サーバーから切断するメソッド .
	 */
	public static void offline() {
		try {
			// ボタンを無効化する .
			window.setBusy(true);
			window.setOnline(false);
			window.applyState();

			// リソースを開放する(各クラスのデストラクタを呼び出す) .
			if (files != null) {					// リストが読込が完了している .
				// The list must be closed before client, because files.close sends DEL for every
				// item through the client.
				files.close();						// リストを保存する .
			}
			if (client != null) {					// クライアントが起動している .
				client.close();
			}
			if (listen != null) {					// 受信スレッドが起動している．
				listen.close();
			}
			window.modelSearch.clearItem();
		} catch (Exception e) {
			// メッセージを表示する .
			window.putMessage("x サーバー切断 <" + client.host + ">");
			window.putMessage("debug: " + e);
		} finally {
			// ボタンを有効化する .
			window.setBusy(false);
			window.applyState();
			// This success line is printed even after a failure message from the catch block.
			window.putMessage("o サーバー切断");
		}
	}
	
	/**
	 * 共有ファイルの一覧を更新するメソッド .
	 * 現在のフォルダのファイルの状態を更新する .
	 */
	public static void update() {
		try {
			// ボタンを無効化する .
			window.setScan(true);
			window.applyState();
			
			// ファイルリストを更新する .
			files.updateItems();
			window.putMessage("o リスト更新 <" + option.updir + ">");
		} catch (Exception e) {
			// メッセージを表示する .
			window.putMessage("x リスト更新 <" + option.updir + ">");
			window.putMessage("debug: " + e);
		} finally {
			// ボタンを有効化する .
			window.setScan(false);
			window.applyState();
		}
	}
	
	/**
	 * ファイルを検索させるメソッド .
	 * @param word 検索したい文字列 .
	 */
	public static void search(String word) {
		// 検索を依頼し，レスポンスに応じた動作をする .
		try {
			if (word.length() == 0) {				// 空文字列は'.'に変換する(すべて） .
				word = ".";
			}
			// With no connection, client is null and the NullPointerException is reported as a
			// failed search.
			client.search(word);
			window.putMessage("o ファイル検索 <" + word + ">");
		} catch (Exception e) {
			window.putMessage("x ファイル検索 <" + word + ">");
			window.putMessage("debug: " + e);
		}
	}
	
	/**
	 * ファイルの受信を開始するメソッド .
	 * @param item ファイルの詳細情報 .
	 */
	public static void download(FileItem item) {
		// タスクリストに新しくタスクを追加する（自動的にタスクは動き始める⇒スレッドの起動） .
		try {
			TaskDownload task = new TaskDownload(item);
			// Adding the task to the list is what starts its work, so a thrown constructor means
			// nothing was queued.
			tasks.addItem(task);
			window.putMessage("o 受信起動 <" + item.name + ">");
		} catch (Exception e) {
			window.putMessage("x 受信起動 <" + item.name + ">");
			window.putMessage("debug: " + e);
		}
	}
	
	/**
	 * タスクをキャンセルするメソッド .
	 * キャンセルはタスクリストから削除する（自動的にスレッドは終了・・・or終了を要求する）ことを意味する .
	 */
	public static void cancel(TaskAbstract task) {
		// タスクをリストから削除する（自動的にスレッドは終了・・・or終了を要求する） .
		try {
			tasks.deleteItem(task);
			window.putMessage("o タスク中断 <" + task.getName() + ">");
		} catch (Exception e) {
			window.putMessage("x タスク中断 <" + task.getName() + ">");
			window.putMessage("debug: " + e);
		}
	}
	
	// 他クラスへのアクセス窓口 .
	static ClientManager  client = null;
	static TaskListener   listen = null;
	static FileManager    files  = null;
	static OptionManager  option = null;
	static TaskManager    tasks  = null;
	static MainView       window = null;
}
