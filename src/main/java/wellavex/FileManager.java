/*
 * Keeps the local share list in step with the list file, the upload folder and the server's
 * registrations. The constructor registers each line of the list file, and updateItems then diffs
 * the list against the folder named by MainApp.option.updir. close writes the list back and
 * unregisters every item. Every change goes through addItem or deleteItem, which also send ADD or
 * DEL, so MainApp.client must be open for the whole life of this object.
 */
package wellavex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * @brief 共有ファイルの情報を読み込みまた保存をするクラス . 
 */
public class FileManager {

	/**
	 * コンストラクタ .
	 * @param list 共有ファイルの一覧が書いてあるファイルの名前 .
	 */
	public FileManager(String list) {
		// メンバ変数を初期化する .
		filename = list;
		items = new ArrayList<FileItem>();
		
		// ファイルからリストを読み込む .
		FileReader ifstream = null;
		BufferedReader reader = null;
		try {
			// 1行ずつ読み込みそれをFileItemとして追加する .
			ifstream = new FileReader(list);
			reader = new BufferedReader(ifstream);
			// The first unreadable or malformed line stops loading, and items read before it stay
			// registered. The failure is reported through the window instead of being thrown to
			// the caller.
			while (reader.ready()) {
				addItem(new FileItem(reader.readLine()));
			}
			MainApp.window.putMessage("o リスト読込");
		} catch (Exception e) {
			MainApp.window.putMessage("x リスト読込");
			MainApp.window.putMessage("debug: " + e);
		} finally {
			// ファイルをクローズする .
			try {
				if (reader != null) {
					reader.close();
				}
				if (ifstream != null) {
					ifstream.close();
				}
			} catch (Exception e) {
				// 特に何もしない .
			}
		}
	}
	
	/**
	 * デストラクタ .
	 */	
	public void close() throws Exception {
		// ファイルにリストを書き出す .
		FileWriter ofstream = null;
		PrintWriter writer = null;
		try {
			// 各FileItemを1行ずつ書き出す . 
			ofstream = new FileWriter(filename);
			writer = new PrintWriter(ofstream);
			for (int i = 0; i < items.size(); i++) {
				FileItem item = items.get(i);
				writer.println(item.toString());
			}
			MainApp.window.putMessage("o リスト書込");
		} catch (Exception e) {
			MainApp.window.putMessage("x リスト書込");
		} finally {
			// ファイルをクローズする .
			try {
				if (writer != null) {
					writer.close();
				}
				if (ofstream != null) {
					ofstream.close();
				}
				// Unregistering runs even when writing failed, and any exception it throws is
				// swallowed here.
				clearItems();
			} catch (Exception e) {
				// 特に何もしない .
			}
		}
	}
	
	/**
	 * 共有ファイルの情報を取得する .
	 * @param digest ファイルのMD5ハッシュ .
	 * @return ファイルの詳細情報（存在しない場合はnull） .
	 */
	public FileItem getItem(String digest) {
		// The loop does not stop at a match, so with duplicate digests the last one wins, and null
		// is returned when none matches.
		FileItem ret = null;
		for (int i = 0; i < items.size(); i++) {
			if (digest.equals(items.get(i).hash)) {
				ret = items.get(i);
			}
		}
		return ret;
	}
	
	/**
	 * リスト一覧に共有ファイルの情報を追加する .
	 * @param item 追加しようとする共有ファイルに関する情報 .
	 * @throws Exception サーバーに情報を転送できかなった場合 .
	 */
	private void addItem(FileItem item) throws Exception {
		// リストにファイル情報を追加しサーバーに送信する .
		items.add(item);
		// The list is updated before the server call, so if the call throws, the item stays listed
		// locally.
		MainApp.client.addItem(item);
	}
	
	/**
	 * リストから指定された情報を削除する .
	 * @param item 削除しようとする共有ファイルに関する情報 .
	 * @throws Exception サーバーから情報を削除できなかった場合 .
	 */
	private void deleteItem(FileItem item) throws Exception {
		// リストからファイル情報を削除しサーバーから削除する .
		items.remove(item);
		// remove matches by digest alone, taking out the first item with the same hash.
		MainApp.client.delItem(item);
	}
	
	/**
	 * すべてのファイル情報をリストから削除する .
	 * @throws Exception サーバーから情報を削除できなかった場合 .
	 */
	public void clearItems() throws Exception {
		while (items.isEmpty() == false) {
			// Each pass removes one element, so the loop ends once the list is empty, or stops
			// early if a server call throws.
			int index = items.size() - 1;
			deleteItem(items.get(index));
		}
	}
	
	/**
	 * 現在のフォルダの状態をリストに反映する .
	 * @throws Exception サーバーに情報を追加，または削除できなかった場合 .
	 */
	public void updateItems() throws Exception {
		// フォルダの情報を取得する .
		File updir = new File(MainApp.option.updir);
		// listFiles returns null when updir is not a readable directory. In that case the loop
		// over children throws NullPointerException, which update() reports as a failed refresh.
		File[] children = updir.listFiles();

		// 古い情報と比較し登録，または削除を行う .
		ArrayList<FileItem> tmpItems = new ArrayList<FileItem>();
		// The copy lets deletions shrink items without shifting the indices being walked. It also
		// lets the add pass compare against the list as it was before.
		for (int i = 0; i < items.size(); i++) {
			tmpItems.add(items.get(i));
		}

		// フォルダにない情報を削除する .
		for (int i = 0; i < tmpItems.size(); i++) {
			FileItem item = tmpItems.get(i);
			// An item is kept only if the folder has a file with the same name and size under the
			// current host and port. Content changes that keep the size leave the old digest
			// registered.
			if (contains(children, item) == false) {
				deleteItem(item);
			}
		}
		
		// 古い情報にない情報を追加する（フォルダと読めないファイルは除く） .
		for (int i = 0; i < children.length; i++) {
			File item = children[i];
			// For example, a readable 10-byte "a.txt" already listed with this host and port is
			// skipped, while a new file is hashed and registered.
			if (item.isFile() && item.canRead() && contains(tmpItems, item) == false) {
				addItem(new FileItem(item));
			}			
		}
	}
	
	/**
	 * 共有ファイルの情報にfileの情報があるかをname，size，host，portで判断する .
	 * @param files 判定元ファイルの一覧 .
	 * @param file  判定するファイル .
	 * @return 存在する場合にはtrue，存在しない場合はfalse .
	 */
	private boolean contains(ArrayList<FileItem> files, File file) {
		// name，size，host，portが同じ情報が存在するかで判定する .
		for (int i = 0; i < files.size(); i++) {
			FileItem tmp = files.get(i);
			// Both contains overloads compare the same four fields against the current
			// MainApp.client values, so a changed host or listen port makes every old entry look
			// absent.
			if (tmp.name.equals(file.getName()) &&
			    tmp.host.equals(MainApp.client.host) &&
			    tmp.size == file.length() &&
			    tmp.port == MainApp.client.listen) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 共有ファイルの情報にitemの情報があるかをname，size，host，portで判断する .
	 * @param files 判定元ファイルの一覧 .
	 * @param item  判定するファイル情報 .
	 * @return 存在する場合にはtrue，存在しない場合はfalse .
	 */
	private boolean contains(File[] files, FileItem item) {
		// name，size，host，portが同じ情報が存在するかで判定する .
		for (int i = 0; i < files.length; i++) {
			File tmp = files[i];
			if (tmp.getName().equals(item.name) &&
			    MainApp.client.host.equals(item.host) &&
			    tmp.length() == item.size &&
			    MainApp.client.listen == item.port) {
			    return true;
			}
		}
		return false;
	}
	
	// メンバ変数 .
	private String filename = null;
	private ArrayList<FileItem> items = null;
}
