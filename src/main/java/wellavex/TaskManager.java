/*
 * Keeps the running tasks in a Vector; removing a task also closes it.
 */
package wellavex;

import java.util.Vector;

/** タスクマネージャ */
public class TaskManager {

	/** タスクの保持array */
	private Vector<TaskAbstract> tasks = null;

	/** コンストラクタ */
	public TaskManager() {
		tasks = new Vector<TaskAbstract>();
	}

	/** リソースの終了処理を行います。 */
	public void close() throws Exception {
		clearItem();
	}

	/**
	 * タスクを追加します。
	 * @param item 追加するタスク
	 */
	public void addItem(TaskAbstract item) {
		tasks.add(item);
	}

	/**
	 * タスクを削除します。
	 * @param item 削除するタスク
	 */
	public void deleteItem(TaskAbstract item) throws Exception {
		tasks.remove(item);
		// The task is already removed when close runs, so an exception here leaves it out of the
		// list.
		item.close();
	}

	/** タスクをすべて削除します。 */
	public void clearItem() throws Exception {
		while (!tasks.isEmpty()) {
			// Takes from the end each time; an exception stops clearing and leaves the remaining
			// tasks.
			int index = tasks.size() - 1;
			deleteItem(tasks.get(index));
		}
	}
}
