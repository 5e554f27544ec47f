/*
 * Describes one shared file by its name, byte size, MD5 hex digest, and the host and port it can
 * be fetched from. One constructor hashes a local file and takes host and port from
 * MainApp.client, so the client must already be connected. The other constructor parses a
 * "//"-separated line from the server or the list file. toString writes the same five-field form,
 * so items round-trip through text, while equals and hashCode compare only the digest.
 */
package wellavex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * @brief サーバーに登録するファイルの情報を保持するクラス .
 */
public class FileItem {

	/**
	 * コンストラクタ .
	 * @param file ローカルファイルのFileインスタンス .
	 * @throws Exception ファイルを読めなかった場合 .
	 */
	public FileItem(File file) throws Exception {
		// ファイルの情報を取得する .
		name = file.getName();
		size = file.length();
		hash = getDigest(file);
		
		// サーバーの情報を取得する .
		host = MainApp.client.host;
		// Reads MainApp.client directly, so building an item from a local file throws
		// NullPointerException when no client exists.
		port = MainApp.client.listen;
	}
	
	/**
	 * コンストラクタ .
	 * @param string サーバーから取得した情報 .
	 */
	public FileItem(String string) {
		// トークンを分解する .
		String[] tokens = string.split("//", 5);
		
		// 各メンバを設定する .
		name = tokens[0];
		// The split limit of 5 keeps any further "//" inside the port field, and a line with fewer
		// than five fields throws ArrayIndexOutOfBoundsException. For example,
		// "a.txt//10//abc//h//5000" gives size 10 and port 5000.
		size = Long.parseLong(tokens[1]);
		hash = tokens[2];
		host = tokens[3];
		port = Integer.parseInt(tokens[4]);
	}
	
	/**
	 * 指定したファイルのMD5ハッシュを計算する .
	 * @param file ハッシュを計算するファイル .
	 * @return MD5ハッシュ .
	 * @throws Exception ファイルを読めなかった場合 .
	 */
	private String getDigest(File file) throws Exception {
		// 必要なオブジェクト .
		FileInputStream ifstream = null;
		MessageDigest digest = null;
		byte[] buf = new byte[buf_size];
		// Reading stops at the length measured here, so bytes appended during hashing are left
		// out. An empty file skips the loop and gets the digest of empty input.
		long remain = file.length();				// ファイルの残り容量 .

		// ファイルをストリームで開き，ファイルサイズ分ハッシュを更新する .
		try {
			ifstream = new FileInputStream(file.getPath());
			digest = MessageDigest.getInstance("MD5");
			while (remain > 0) {
				int len = ifstream.read(buf, 0, buf_size);
				if (len < 0) break;				// ファイルの終端 .
				remain -= len;					// ファイルの残り容量を更新する .
				digest.update(buf, 0, len);
			}
		} catch (Exception e) {
			throw e;							// 読めなかったファイルのハッシュは作らない .
		} finally {
			try {
				if (ifstream != null) {
					ifstream.close();
				}
			} catch (IOException e) {
				// 特に何もしない（IOExceptionのみ捕捉） .
			}		
		}		
		buf = digest.digest();

		// 文字列に変換する .
		StringBuffer strbuf = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking turns a signed byte such as -1 into "ff" rather than "ffffffff", and with
			// the padding below each of MD5's 16 bytes yields exactly two characters, giving 32 in
			// all.
			String str = Integer.toHexString(buf[i] & 0xFF);
			if (str.length() == 1) {				// 桁数を合わせる（1桁の場合は0を追加する） .
				strbuf.append("0");
			}
			strbuf.append(str);
		}
		
		return strbuf.toString();
	}

	/**
	 * ファイルの同等性を判定する .
	 * @param obj 同等を判断するFileItemインスタンス .
	 * @return 同等の場合はtrue .
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		// Items with the same content but different names or hosts count as equal, which is what
		// FileManager's items.remove relies on.
		final FileItem other = (FileItem)obj;
		
		// ハッシュのみで判定する .
		if (hash.equals(other.hash) == false) {
			return false;
		}
		
		return true;
	}

	/**
	 * ファイルのハッシュを計算する .
	 * @return ハッシュ値 .
	 */
	@Override
	public int hashCode() {
		int code = 3;
		// Uses only hash, matching equals, so equal items land in the same hash bucket.
		code = 23 * code + (hash != null ? hash.hashCode() : 0);
		return code;
	}
	
	/**
	 * ファイルの情報をサーバーに送信する時のフォーマットで文字列化する .
	 * @return ファイルの情報 .
	 */
	@Override
	public String toString() {
		// Must stay in the field order parsed by the String constructor, because the list file and
		// the server both read it back.
		return name + "//" + size + "//" + hash + "//" + host + "//" + port;
	}

	// メンバ変数 .
	String name;									// ファイルの情報 .
	long   size;
	String hash;
	String host;
	int    port;
	
	// 定数 .
	final private int buf_size = 256 * 256;			// バッファサイズ（64KB） .
}
