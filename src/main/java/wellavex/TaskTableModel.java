/*
 * Backs a three-column task table (name, type and status) with a Vector of tasks. Add, remove and
 * refresh requests come from transfer threads and are queued with invokeLater. As a result, the
 * list changes and the table events happen on the Swing event thread, in call order.
 */
package wellavex;

import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/** タスクのテーブルモデル（変更は転送スレッドからも来るので，画面のスレッドで行う） */
public class TaskTableModel extends AbstractTableModel {

	/** タスクの保持array */
	Vector<TaskAbstract> items = null;

	/** コンストラクタ */
	public TaskTableModel() {
		items = new Vector<TaskAbstract>();
	}

	/**
	 * インデックスからタスク要素を取得します。
	 * @param index インデックス
	 * @return タスク
	 */
	public TaskAbstract getItem(int index) {
		return items.get(index);
	}

	/**
	 * タスクを追加します。
	 * @param item 追加するタスク
	 */
	public void addItem(TaskAbstract item) {
		SwingUtilities.invokeLater(() -> {
			items.add(item);
			int index = items.indexOf(item);
			fireTableRowsInserted(index, index);
		});
	}

	/**
	 * タスクを削除します。
	 * @param item 削除するタスク
	 */
	public void deleteItem(TaskAbstract item) {
		SwingUtilities.invokeLater(() -> {
			// The index is taken before removal so that the deleted-row event names the row the
			// task occupied.
			int index = items.indexOf(item);
			items.remove(item);
			fireTableRowsDeleted(index, index);
		});
	}

	/**
	 * タスク情報を更新します。
	 * @param item 更新するタスク
	 */
	public void updateItem(TaskAbstract item) {
		SwingUtilities.invokeLater(() -> {
			int index = items.indexOf(item);
			fireTableRowsUpdated(index, index);
		});
	}

	@Override
	public int getRowCount() {
		return items.size();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public String getColumnName(int column) {
		String[] values = { "ファイル名", "種類", "状態" };
		return values[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// A row index at or past the end of the list returns null instead of throwing.
		if (rowIndex >= getRowCount())
			return null;
		switch (columnIndex) {
		case 0:
			return getItem(rowIndex).getName();
		case 1:
			return getItem(rowIndex).getType();
		case 2:
			return getItem(rowIndex).getStatus();
		default:
			return null;
		}
	}
}
