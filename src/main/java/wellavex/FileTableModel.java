package wellavex;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * @brief 共有ファイルの一覧を保持するクラス . 
 */
public class FileTableModel extends AbstractTableModel {

	/**
	 * コンストラクタ .
	 */
	public FileTableModel() {
		// ファイル情報の一覧を準備する .
		items = new ArrayList<FileItem>();
	}

	/**
	 * モデルに含まれる行の個数を取得する . 
	 * @return 行数 .
	 */
	@Override
	public int getRowCount() {
		return items.size();
	}

	/**
	 * モデルに含まれる列の個数を取得する . 
	 * @return カラム数 .
	 */
	@Override
	public int getColumnCount() {
		// Must equal the number of names in getColumnName and the cases in getValueAt.
		return 3;
	}

	/**
	 * モデルに含まれる指定した位置にある名前を取得する . 
	 * @param column カラム番号 .
	 * @return カラム名 .
	 */
	@Override
	public String getColumnName(int column) {
		String value[] = {"ファイル名", "サイズ", "ハッシュ"};
		return value[column];
	}

	/**
	 * モデルに含まれる指定した位置にある値を取得する . 
	 * @param row 行の位置 .
	 * @param col 列の位置 .
	 * @return 取得したオブジェクトを返す .
	 */
	@Override
	public Object getValueAt(int row, int col) {
		// 指定した位置の値を返す .
		if (row >= items.size()) {
			// A row past the end gives null instead of an exception.
			return null;
		}
		switch(col) {
		case 0:
			return items.get(row).name;
		case 1:
			// The long size is returned boxed as a Long.
			return items.get(row).size;
		case 2:
			return items.get(row).hash;
		default:
			return null;
		}
	}
	
	/**
	 * 指定位置のファイルの情報を取得する .
	 * @param index 取得するファイルの位置 . 
	 * @return ファイルの詳細情報 .
	 */
	public FileItem getItem(int index) {
		return items.get(index);
	}

	/**
	 * 検索の結果を設定しViewを更新する .
	 * @param data  新たに設定するファイルの詳細情報 .
	 */
	public void setItems(ArrayList<FileItem> data) {
		// 検索結果を設定する .
		items = data;

		// Viewの更新を要請する .
		this.fireTableDataChanged();
	}
	
	/**
	 * すべての検索結果を消去し，Viewを更新する .
	 */
	public void clearItem() {
		// すべてのデータを消去する .
		items.clear();
		
		// Viewの更新を要請する .
		this.fireTableDataChanged();
	}
	
	// メンバ変数 .
	ArrayList<FileItem> items = null;
}
