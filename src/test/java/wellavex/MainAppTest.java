/*
 * Drives the WellaVex client end to end through its own Swing window, pressing the buttons a user
 * would and reading the results from the log text area, the table models and the index server. A
 * stub index server runs as a separate JVM on a free port. The app runs in this JVM against a
 * config.ini that points at that server, so every test shares one window, one server and the files
 * under up and down. Each test starts from a fresh connection. Helpers at the end find components
 * by type and label, run work on the event dispatch thread and poll for log lines for up to 20
 * seconds.
 */
package wellavex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * 各ジョブを利用者と同じ操作（ウィンドウのボタン）で動かすテスト .
 * インデックスサーバーには stubs/IndexServer.java を別プロセスで使う .
 * カレントフォルダは target/test-work（pom.xml の surefire 設定） .
 */
class MainAppTest {

	static Process server = null;
	static int serverPort = 0;
	static int listenPort = 0;
	/**
	 * One MiB of bytes from a Random seeded with 1, so the shared file is the same on every run
	 * and a download can be compared byte for byte.
	 */
	static byte[] big = new byte[1 << 20];
	/**
	 * Names expected on the server after a connect: exactly the two files startAll puts in up.
	 */
	static final Set<String> upNames = Set.of("big.bin", "テスト.txt");

	@BeforeAll
	static void startAll() throws Exception {
		// Both ports are free only at the moment they are probed; listenPort is where the app
		// accepts peers and is written into config.ini.
		serverPort = freePort();
		listenPort = freePort();
		server = startServer(serverPort);
		// Leftovers from an earlier run would change what connect registers and what upload.ini
		// replays, so they are removed before the app starts.
		for (String name : new String[] { "config.ini", "upload.ini", "escape.txt", "up", "down", "exit" }) {
			delete(Paths.get(name));
		}
		Files.createDirectories(Paths.get("up"));
		Files.createDirectories(Paths.get("down"));
		new Random(1).nextBytes(big);
		Files.write(Paths.get("up/big.bin"), big);
		Files.write(Paths.get("up/テスト.txt"), "こんにちは".getBytes("UTF-8"));
		writeConfig(Paths.get("config.ini"), listenPort);
		// The app starts only after the files and config.ini exist, so it reads that config and
		// registers both files on its first connect.
		MainApp.main(new String[0]);
		waitFor(() -> MainApp.window.isShowing());
	}

	@AfterAll
	static void stopAll() {
		server.destroy();
	}

	/** 各テストは接続し直した状態から始める */
	@BeforeEach
	void reconnect() throws Exception {
		// Disconnects only when connected, and waits for its log line so the following connect
		// does not overlap it.
		if (button("切断").isEnabled()) {
			clearLog();
			click("切断");
			waitLog("o サーバー切断");
		}
		clearLog();
		click("接続");
		// The expected text has no o or x prefix, so either outcome of the list update ends the
		// wait; settle then runs the screen updates queued with it.
		waitLog("リスト更新");
		settle();
	}

	// 1. 起動 .

	@Test
	void startOpensTheWindowAndReadsConfigIni() throws Exception {
		assertEquals("WellaVex", MainApp.window.getTitle());
		Path config = Paths.get("config.ini");
		byte[] saved = Files.readAllBytes(config);
		clearLog();
		// Calling main again reloads config.ini, which lets the test check the loaded values.
		MainApp.main(new String[0]);
		assertTrue(log().contains("o 設定読込"));
		assertEquals(serverPort, MainApp.option.port);
		assertEquals(listenPort, MainApp.option.listen);

		// config.ini がなければ既定値のまま .
		Files.delete(config);
		clearLog();
		MainApp.main(new String[0]);
		assertTrue(log().contains("x 設定読込"));
		assertEquals(8888, MainApp.option.port);
		assertEquals("./up/", MainApp.option.updir);
		// Restores the file and reloads it, so later tests get the ports from startAll back.
		Files.write(config, saved);
		MainApp.main(new String[0]);
	}

	// 2. 設定 .

	@Test
	void settingsApplyStoresTheEditedValues() throws Exception {
		JDialog box = openSettings();
		// The port field is found by its current text, the server port.
		JTextField port = find(box, JTextField.class, f -> f.getText().equals("" + serverPort));
		onEdt(() -> port.setText("1234"));
		clickLater(button(box, "適用"));
		waitFor(() -> !box.isShowing());
		assertEquals(1234, MainApp.option.port);
		// Puts the port back for the reconnects of later tests.
		MainApp.option.port = serverPort;
	}

	@Test
	void settingsCancelAndAPortThatIsNotANumberKeepTheOldPort() throws Exception {
		JDialog box = openSettings();
		JTextField host = find(box, JTextField.class, f -> f.getText().equals("localhost"));
		JTextField port = find(box, JTextField.class, f -> f.getText().equals("" + serverPort));
		onEdt(() -> host.setText("other"));
		onEdt(() -> port.setText("abc"));
		clickLater(button(box, "適用"));
		// Answering the message about the port leaves the dialog open, with neither the host nor
		// the port applied, even though the host was edited.
		answer(JOptionPane.OK_OPTION);		// 数値でないと知らせる .
		settle();
		assertTrue(box.isShowing());
		assertEquals(serverPort, MainApp.option.port);
		assertEquals("localhost", MainApp.option.host);

		onEdt(() -> port.setText("1234"));
		// Cancel must also drop the now valid port 1234.
		clickLater(button(box, "キャンセル"));
		waitFor(() -> !box.isShowing());
		assertEquals(serverPort, MainApp.option.port);
	}

	// 3. 接続 .

	@Test
	void connectRegistersUploadIniAndTheUpFolder() throws Exception {
		assertTrue(log().contains("o サーバー接続"));
		assertEquals(upNames, new HashSet<String>(serverNames()));
		List<String> held = server("LS .");
		for (String item : held.subList(1, held.size())) {
			assertTrue(item.endsWith("//127.0.0.1//" + listenPort), item);
		}
		for (String label : new String[] { "切断", "スキャン", "検索", "取得" }) {
			assertTrue(button(label).isEnabled(), label);
		}
		assertFalse(button("接続").isEnabled());

		// upload.ini の登録も送る（フォルダにないものはスキャンで消える） .
		click("切断");
		waitLog("o サーバー切断");
		// This entry names a file that is not in up: connect registers it from upload.ini, then
		// the scan deletes it, so both log lines appear.
		Files.write(Paths.get("upload.ini"), List.of("old.txt//3//abc//127.0.0.1//" + listenPort));
		clearLog();
		click("接続");
		waitLog("o リスト更新");
		assertTrue(log().contains("o 登録 <old.txt>"));
		assertTrue(log().contains("o 削除 <old.txt>"));
	}

	@Test
	void connectWithoutAServerStaysOffline() throws Exception {
		click("切断");
		waitLog("o サーバー切断");
		// Nothing listens on this port, so the connect fails; finally restores the port for later
		// tests.
		MainApp.option.port = freePort();
		try {
			clearLog();
			click("接続");
			waitLog("x リスト更新");
			settle();
			assertTrue(log().contains("x サーバー接続"));
			assertTrue(button("接続").isEnabled());
			assertFalse(button("切断").isEnabled());
		} finally {
			MainApp.option.port = serverPort;
		}
	}

	// 4. スキャン .

	@Test
	void scanRegistersNewFilesAndRemovesVanishedOnes() throws Exception {
		Path added = Paths.get("up/new.txt");
		Files.write(added, "new".getBytes());
		Files.createDirectories(Paths.get("up/sub"));		// フォルダは登録しない .
		clearLog();
		click("スキャン");
		waitLog("リスト更新");
		Files.delete(Paths.get("up/sub"));
		assertTrue(log().contains("o リスト更新"));
		List<String> names = serverNames();
		assertTrue(names.contains("new.txt"));
		assertFalse(names.contains("sub"));

		Files.delete(added);
		clearLog();
		click("スキャン");
		waitLog("o リスト更新");
		assertEquals(upNames, new HashSet<String>(serverNames()));
	}

	// 5. 検索 .

	@Test
	void searchFillsTheResultTableAndAnEmptyFieldListsAll() throws Exception {
		search("テスト");
		assertEquals(List.of("テスト.txt"), resultNames());

		// 空欄で Enter を押すとすべて（'.'）を検索する .
		JTextField field = find(MainApp.window, JTextField.class, f -> true);
		onEdt(() -> {
			field.setText("");
			field.postActionEvent();
		});
		// An empty field is logged as a search for '.', which the server treats as a regex that
		// matches every name.
		waitLog("o ファイル検索 <.>");
		assertEquals(upNames, new HashSet<String>(resultNames()));
	}

	// 6. 取得 / 7. 送信（自分の待受ポートから受け取る） .

	@Test
	void downloadFetchesTheFileFromThePeer() throws Exception {
		delete(Paths.get("down/big.bin"));
		// Collects the names of threads that changed the task table off the event dispatch thread;
		// the test expects none.
		List<String> offEdt = new ArrayList<String>();		// タスク表の変更は画面のスレッドで行う .
		TableModelListener listener = e -> {
			if (!EventQueue.isDispatchThread()) {
				offEdt.add(Thread.currentThread().getName());
			}
		};
		MainApp.window.modelTasks.addTableModelListener(listener);
		download("big.bin");
		waitLog("o 受信完了 <big.bin>");
		waitLog("o 送信完了 <big.bin>");
		// settle lets queued table updates arrive before the listener is removed.
		settle();
		MainApp.window.modelTasks.removeTableModelListener(listener);
		assertArrayEquals(big, Files.readAllBytes(Paths.get("down/big.bin")));
		assertEquals(List.of(), offEdt);
	}

	@Test
	void downloadResumesAPartialFile() throws Exception {
		// The first 300000 bytes are already present, and afterwards the file must equal all of
		// big.
		Files.write(Paths.get("down/big.bin"), Arrays.copyOf(big, 300000));
		download("big.bin");
		waitLog("o 受信完了 <big.bin>");
		assertArrayEquals(big, Files.readAllBytes(Paths.get("down/big.bin")));
	}

	@Test
	void downloadOfAFileCutShortAfterTheScanFailsOnBothSides() throws Exception {
		Path shared = Paths.get("up/short.txt");
		Files.write(shared, "0123456789".getBytes());
		click("スキャン");
		waitLog("o 登録 <short.txt>");
		// The server still holds the scanned size of 10 bytes, while only 4 are left to send.
		Files.write(shared, "0123".getBytes());			// スキャンの後で短くなった .
		try {
			download("short.txt");
			// Waiting for either outcome makes a wrong outcome fail in the assertions below rather
			// than by timeout.
			waitFor(() -> log().contains("受信中断 <short.txt>") || log().contains("受信完了 <short.txt>"));
			waitFor(() -> log().contains("x 送信中断") || log().contains("送信完了 <short.txt>"));
			assertTrue(log().contains("x 受信中断 <short.txt>"));
			assertTrue(log().contains("x 送信中断"));
		} finally {
			Files.delete(shared);
			delete(Paths.get("down/short.txt"));
		}
	}

	@Test
	void downloadRefusesANameOutsideTheDownFolder() throws Exception {
		// Registered straight on the server, so the app gets this name unchanged; saved under
		// down, it would land in the working folder as escape.txt, which startAll removed.
		String item = "../escape.txt//5//0//127.0.0.1//" + listenPort;
		server("ADD " + item);
		try {
			download("../escape.txt");
			waitLog("x 受信中断 <../escape.txt>");
			assertFalse(Files.exists(Paths.get("escape.txt")));
		} finally {
			server("DEL " + item);
		}
	}

	@Test
	void servePeerRefusesAnUnknownHash() throws Exception {
		// Asks the listen port for a hash that nothing is shared under; the app must close without
		// sending a byte and log the refusal.
		assertEquals(0, askPeer("0123\n0\n").length);
		waitLog("x 送信中断");
	}

	// 8. 中断 .

	@Test
	void cancelStopsTheTaskAndRemovesIt() throws Exception {
		// The socket is bound but never accepted, so the connection only queues and no data
		// arrives, which keeps the task in the table until it is cancelled.
		try (ServerSocket peer = new ServerSocket(0)) {		// 応答しない相手 .
			String item = "stall.bin//100//0//127.0.0.1//" + peer.getLocalPort();
			server("ADD " + item);
			try {
				download("stall.bin");
				JTable tasks = table(MainApp.window.modelTasks);
				waitFor(() -> tasks.getRowCount() == 1);
				onEdt(() -> tasks.setRowSelectionInterval(0, 0));
				click("中断");
				waitLog("o タスク中断 <stall.bin>");
				waitFor(() -> tasks.getRowCount() == 0);
			} finally {
				server("DEL " + item);
			}
		}
	}

	// 9. 切断 .

	@Test
	void disconnectWritesUploadIniAndRemovesTheEntries() throws Exception {
		// An empty search fills the result table, so the test can see the disconnect empty it.
		search("");
		List<String> held = server("LS .");
		clearLog();
		click("切断");
		waitLog("o サーバー切断");
		settle();
		// upload.ini must hold exactly the entries the server held, in any order.
		assertEquals(new HashSet<String>(held.subList(1, held.size())),
				new HashSet<String>(Files.readAllLines(Paths.get("upload.ini"))));
		assertEquals(List.of(), serverNames());
		assertEquals(0, MainApp.window.modelSearch.getRowCount());
		assertTrue(button("接続").isEnabled());
	}

	// 10. ログのクリア .

	@Test
	void clearEmptiesTheLog() throws Exception {
		assertFalse(log().isEmpty());
		click("クリア");
		assertEquals("", log());
	}

	// 11. 終了 .

	@Test
	void exitNoKeepsTheWindowOpen() throws Exception {
		// Answering no must close only the confirmation, leaving the window open and connected.
		closeWindow(JOptionPane.NO_OPTION);
		waitFor(() -> dialog(JDialog.class) == null);
		settle();
		assertTrue(MainApp.window.isShowing());
		assertTrue(button("切断").isEnabled());
	}

	@Test
	void exitYesDisconnectsWritesConfigIniAndEnds() throws Exception {
		// Runs in its own folder and JVM, because answering yes ends the process.
		Path dir = Paths.get("exit").toAbsolutePath();
		Files.createDirectories(dir.resolve("up"));
		Files.createDirectories(dir.resolve("down"));
		Files.write(dir.resolve("up/exit.txt"), "bye".getBytes());
		Path config = dir.resolve("config.ini");
		// A fresh listen port keeps the child from clashing with the app running in this JVM.
		writeConfig(config, freePort());
		// The epoch time lets the later check tell whether config.ini was written again.
		Files.setLastModifiedTime(config, FileTime.fromMillis(0));

		Process app = new ProcessBuilder(java(), "-cp", System.getProperty("java.class.path"),
				ExitAfterDownload.class.getName()).directory(dir.toFile()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("out.log").toFile()).start();
		boolean ended = app.waitFor(60, TimeUnit.SECONDS);
		// Kills the child if it is still running, so a hung child cannot outlive the test and
		// exitValue can be read.
		app.destroyForcibly();
		assertTrue(ended);
		assertEquals(0, app.exitValue());
		assertTrue(Files.getLastModifiedTime(config).toMillis() > 0);
		// The second line of config.ini holds the server port.
		assertEquals("" + serverPort, Files.readAllLines(config).get(1));
		assertEquals("bye", Files.readString(dir.resolve("down/exit.txt")));
		assertFalse(serverNames().contains("exit.txt"));
	}

	/** 子JVMで起動し，受信を済ませてから窓を閉じ「はい」を選ぶ */
	public static class ExitAfterDownload {
		public static void main(String[] args) throws Exception {
			MainApp.main(args);
			MainApp.online();
			MainApp.search("exit");
			MainApp.download(MainApp.window.modelSearch.getItem(0));
			// Closing only after all 3 bytes of bye are in down and the task table is empty keeps
			// the exit from cutting the download short.
			waitFor(() -> new File("down/exit.txt").length() == 3 && MainApp.window.modelTasks.getRowCount() == 0);
			closeWindow(JOptionPane.YES_OPTION);
		}
	}

	// 以下，テストの下請け .

	static int freePort() throws IOException {
		// Port 0 lets the system choose; the port is released when the socket closes, so another
		// process could take it before use.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	static String java() {
		return Paths.get(System.getProperty("java.home"), "bin", "java").toString();
	}

	static Process startServer(int port) throws Exception {
		// The wellavex.stubs property gives the folder of the stub source, which java runs
		// directly as a single source file.
		Path source = Paths.get(System.getProperty("wellavex.stubs"), "IndexServer.java");
		Process process = new ProcessBuilder(java(), source.toString(), "" + port).redirectErrorStream(true).start();
		// The first output line shows the server is listening before any test connects.
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		assertEquals("IndexServer: port " + port, line);
		return process;
	}

	static void writeConfig(Path config, int listen) throws IOException {
		// Lines are host, server port, listen port, ./up/, ./down/ and an empty line.
		Files.write(config, List.of("localhost", "" + serverPort, "" + listen, "./up/", "./down/", ""));
	}

	static void delete(Path path) throws IOException {
		if (Files.exists(path)) {
			// Deepest paths come first, so each folder is already empty when it is deleted.
			Files.walk(path).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/** サーバーに1コマンド送り，応答の行を返す（LS は件数に続く行も読む） */
	static List<String> server(String command) throws IOException {
		try (Socket socket = new Socket("localhost", serverPort)) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "Shift_JIS"));
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "Shift_JIS"), true);
			// Skips the address line the server sends on every connection.
			reader.readLine();
			writer.println(command);
			List<String> lines = new ArrayList<String>();
			lines.add(reader.readLine());
			// Only LS answers with a count followed by that many entry lines; other commands get
			// one line.
			for (int n = command.startsWith("LS ") ? Integer.parseInt(lines.get(0)) : 0; n > 0; n--) {
				lines.add(reader.readLine());
			}
			return lines;
		}
	}

	static List<String> serverNames() throws IOException {
		List<String> names = new ArrayList<String>();
		List<String> lines = server("LS .");
		for (String item : lines.subList(1, lines.size())) {
			names.add(new FileItem(item).name);
		}
		return names;
	}

	/** 待受ポートに相手として接続し，送られたバイト列を返す */
	static byte[] askPeer(String request) throws IOException {
		try (Socket socket = new Socket("localhost", listenPort)) {
			// Returns only after the app closes the connection; an empty array means it sent
			// nothing.
			socket.getOutputStream().write(request.getBytes());
			return socket.getInputStream().readAllBytes();
		}
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		// Depth first, testing each component before its children, so the first match in layout
		// order wins; null when nothing matches.
		for (Component child : root.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static <T extends Window> T dialog(Class<T> type) {
		for (Window window : Window.getWindows()) {
			if (type.isInstance(window) && window.isShowing()) {
				return type.cast(window);
			}
		}
		return null;
	}

	static JButton button(String label) {
		return button(MainApp.window, label);
	}

	static JButton button(Container root, String label) {
		return find(root, JButton.class, b -> b.getText().equals(label));
	}

	static JTable table(TableModel model) {
		return find(MainApp.window, JTable.class, t -> t.getModel() == model);
	}

	static void click(String label) throws Exception {
		onEdt(() -> button(label).doClick());
	}

	/** モーダルダイアログを開くボタンも押せるよう，後でクリックする */
	static void clickLater(JButton button) {
		// invokeAndWait would block here until a modal dialog opened by the click was closed.
		EventQueue.invokeLater(() -> button.doClick());
	}

	static JDialog openSettings() throws Exception {
		clickLater(button("設定"));
		waitFor(() -> dialog(OptionBox.class) != null);
		return dialog(OptionBox.class);
	}

	/** 窓を閉じる操作をし，確認ダイアログに answer で答える */
	static void closeWindow(int answer) throws Exception {
		// Posted later for the same reason as clickLater: the confirmation is modal.
		EventQueue.invokeLater(() -> MainApp.window.dispatchEvent(
				new WindowEvent(MainApp.window, WindowEvent.WINDOW_CLOSING)));
		answer(answer);
	}

	/** 開いたメッセージダイアログに answer で答える */
	static void answer(int answer) {
		waitFor(() -> optionPane() != null);
		JOptionPane pane = optionPane();
		// Setting the value closes the pane's modal dialog and returns that value as the user's
		// answer.
		EventQueue.invokeLater(() -> pane.setValue(answer));
	}

	/** 表示中のウィンドウにあるメッセージ（なければ null） */
	static JOptionPane optionPane() {
		for (Window window : Window.getWindows()) {
			// Looks only at showing windows, since getWindows also lists windows that are no
			// longer shown.
			JOptionPane pane = window.isShowing() ? find(window, JOptionPane.class, p -> true) : null;
			if (pane != null) {
				return pane;
			}
		}
		return null;
	}

	static void search(String word) throws Exception {
		onEdt(() -> find(MainApp.window, JTextField.class, f -> true).setText(word));
		click("検索");
		waitLog("o ファイル検索 <" + (word.isEmpty() ? "." : word) + ">");
	}

	static List<String> resultNames() {
		List<String> names = new ArrayList<String>();
		for (FileItem item : MainApp.window.modelSearch.items) {
			names.add(item.name);
		}
		return names;
	}

	/** 検索結果からファイルを選んで「取得」を押す */
	static void download(String name) throws Exception {
		// The server reads the word as a regex, so dots are escaped: big.bin becomes big\.bin and
		// can no longer match, say, bigXbin.
		search(name.replace(".", "\\."));
		JTable results = table(MainApp.window.modelSearch);
		onEdt(() -> {
			for (int row = 0; row < results.getRowCount(); row++) {
				// Column 0 holds the name; if several rows have the same name, the last one stays
				// selected.
				if (results.getValueAt(row, 0).equals(name)) {
					results.setRowSelectionInterval(row, row);
				}
			}
		});
		click("取得");
	}

	static String log() {
		return find(MainApp.window, JTextArea.class, t -> true).getText();
	}

	static void clearLog() throws Exception {
		onEdt(() -> find(MainApp.window, JTextArea.class, t -> true).setText(""));
	}

	static void waitLog(String line) {
		waitFor(() -> log().contains(line));
	}

	static void onEdt(Runnable runnable) throws Exception {
		EventQueue.invokeAndWait(runnable);
	}

	/** 後から積まれた画面の更新を済ませる */
	static void settle() throws Exception {
		// An empty task returns only after every event queued before it has run.
		onEdt(() -> {});
	}

	static void waitFor(BooleanSupplier condition) {
		// Polls every 50 ms for up to 20 seconds, then fails with an assertion instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "待ち時間を超えた");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
