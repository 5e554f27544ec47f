package wellavex;

/** タスクの抽象マネージャ */
public abstract class TaskAbstract {

	/** リソースの終了処理を行います。 */
	public abstract void close() throws Exception;

	/** タスク名を返します。 */
	public abstract String getName();

	/** タスク種別を返します。 */
	public abstract String getType();

	/** タスク状況を返します。 */
	public abstract String getStatus();
}
