/*
 * Shows a modal settings dialog that copies the shared MainApp.option values into six text fields
 * and writes them back only when Apply succeeds. One instance is built on the first request,
 * parented to MainApp.window, and then reused. Each showing reloads the fields from the current
 * options, so edits abandoned by Cancel or by closing the window are dropped. Apply parses both
 * port fields before assigning anything, so a non-numeric port shows a warning, keeps the dialog
 * open and leaves the options unchanged. Button clicks are routed by their label text.
 */
package wellavex;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * 設定ダイアログ
 */
public class OptionBox extends JDialog {

	/* シングルトン用 */
	private static OptionBox instance = null;
	/**
	 * Creates the dialog on the first call and reuses it after that. Because the dialog is modal,
	 * setVisible(true) blocks the caller until Apply or Cancel hides it or the window is closed.
	 */
	public static void showOptionBox() {
		if (instance == null)
			instance = new OptionBox(MainApp.window);
		// Reloading before showing makes the fields reflect the stored options rather than
		// whatever was typed and cancelled last time.
		instance.resetComponents();
		instance.setVisible(true);
	}

	/**
	 * 現在の入力内容を設定資源へ保存します。
	 */
	private void saveOptionBox() {
		/* ポートが数値でない場合は何も保存しない */
		int port = Integer.parseInt(txtPort.getText());
		// Both parses run before the first assignment, so a NumberFormatException from either one
		// leaves every field of MainApp.option as it was. Only the integer form is checked: "-1"
		// parses and is stored, while "80a" or an empty field throws.
		int listen = Integer.parseInt(txtListen.getText());
		// Text values are stored exactly as typed. The folders are later joined directly with file
		// names, so "/data/up/" with "a.txt" gives "/data/up/a.txt", but "/data/up" gives
		// "/data/upa.txt".
		MainApp.option.host = txtHost.getText();
		MainApp.option.port = port;
		MainApp.option.listen = listen;
		MainApp.option.updir = txtUpDir.getText();
		MainApp.option.downdir = txtDownDir.getText();
		MainApp.option.myhost = txtMyHost.getText();
	}

	/**
	 * ダイアログの表示内容を更新します。
	 */
	private void resetComponents() {
		// Every field is overwritten from MainApp.option, so that object must be populated before
		// the dialog is first shown. A null string simply leaves its field empty.
		txtHost.setText(MainApp.option.host);
		txtPort.setText(String.valueOf(MainApp.option.port));
		txtListen.setText(String.valueOf(MainApp.option.listen));
		txtUpDir.setText(MainApp.option.updir);
		txtDownDir.setText(MainApp.option.downdir);
		txtMyHost.setText(MainApp.option.myhost);
		btnApply.requestFocus();
	}

	/** コンストラクタ */
	private OptionBox(Frame parent) {
		// The second argument makes the dialog modal, which is what lets showOptionBox block until
		// the dialog is hidden.
		super(parent, true);
		// The components must exist before resetComponents can fill them, so the constructor
		// builds them here.
		initComponents();
	}

	/* UIComponents */
	private javax.swing.JButton btCancel;
	private javax.swing.JButton btnApply;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JTextField txtDownDir;
	private javax.swing.JTextField txtHost;
	private javax.swing.JTextField txtListen;
	private javax.swing.JTextField txtMyHost;
	private javax.swing.JTextField txtPort;
	private javax.swing.JTextField txtUpDir;

	/** ダイアログ内のコンポーネントレイアウト設定 */
	private void initComponents() {

		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		jLabel3 = new javax.swing.JLabel();
		txtHost = new javax.swing.JTextField();
		txtPort = new javax.swing.JTextField();
		txtListen = new javax.swing.JTextField();
		jLabel4 = new javax.swing.JLabel();
		txtUpDir = new javax.swing.JTextField();
		btCancel = new javax.swing.JButton();
		btnApply = new javax.swing.JButton();
		jLabel5 = new javax.swing.JLabel();
		txtDownDir = new javax.swing.JTextField();
		txtMyHost = new javax.swing.JTextField();
		jLabel6 = new javax.swing.JLabel();

		// Closing through the window frame disposes the dialog without saving. The static instance
		// still refers to it, so the next showOptionBox shows that same dialog again.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("WellaVex - 設定");
		// Because the dialog cannot be resized, the stretchable fields keep the width that pack()
		// gives them.
		setResizable(false);

		jLabel1.setText("接続ホスト");

		jLabel2.setText("接続ポート");

		jLabel3.setText("待受ポート");

		// Each text field gets its default font enlarged by two points, so 12 becomes 14.
		// deriveFont with a float argument changes the size, hence the 2f.
		txtHost.setFont(txtHost.getFont().deriveFont(
				txtHost.getFont().getSize() + 2f));
		// Focusing the field by click or Tab selects all of its text through selectTextAction, so
		// typing replaces the old value.
		txtHost.addFocusListener(new java.awt.event.FocusAdapter() {

			@Override
			public void focusGained(java.awt.event.FocusEvent evt) {
				OptionBox.this.selectTextAction(evt);
			}
		});

		txtPort.setFont(txtPort.getFont().deriveFont(
				txtPort.getFont().getSize() + 2f));
		txtPort.addFocusListener(new java.awt.event.FocusAdapter() {

			@Override
			public void focusGained(java.awt.event.FocusEvent evt) {
				OptionBox.this.selectTextAction(evt);
			}
		});

		txtListen.setFont(txtListen.getFont().deriveFont(
				txtListen.getFont().getSize() + 2f));
		txtListen.addFocusListener(new java.awt.event.FocusAdapter() {

			@Override
			public void focusGained(java.awt.event.FocusEvent evt) {
				OptionBox.this.selectTextAction(evt);
			}
		});

		jLabel4.setText("送信フォルダ");

		txtUpDir.setFont(txtUpDir.getFont().deriveFont(
				txtUpDir.getFont().getSize() + 2f));
		txtUpDir.addFocusListener(new java.awt.event.FocusAdapter() {

			@Override
			public void focusGained(java.awt.event.FocusEvent evt) {
				OptionBox.this.selectTextAction(evt);
			}
		});

		btCancel.setText("キャンセル");
		// Both buttons share one handler, which tells them apart by action command. No command is
		// set, so a JButton reports its label text; the labels here and the strings in
		// buttonActions must change together.
		btCancel.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				OptionBox.this.buttonActions(evt);
			}
		});

		btnApply.setText("適用");
		btnApply.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				OptionBox.this.buttonActions(evt);
			}
		});

		jLabel5.setText("受信フォルダ");

		txtDownDir.setFont(txtDownDir.getFont().deriveFont(
				txtDownDir.getFont().getSize() + 2f));
		txtDownDir.addFocusListener(new java.awt.event.FocusAdapter() {

			@Override
			public void focusGained(java.awt.event.FocusEvent evt) {
				OptionBox.this.selectTextAction(evt);
			}
		});

		txtMyHost.setFont(txtMyHost.getFont().deriveFont(
				txtMyHost.getFont().getSize() + 2f));

		jLabel6.setText("DDNS名");

		// GroupLayout needs every component placed in both the horizontal and the vertical group,
		// or laying out the dialog throws.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally there is a column of left-aligned labels, a small gap, then a column of
		// fields that each prefer 282 pixels and may grow. Apply and Cancel sit below as a pair
		// aligned to the right edge.
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addGroup(
																				layout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								jLabel5)
																						.addComponent(
																								jLabel4)
																						.addComponent(
																								jLabel3)
																						.addComponent(
																								jLabel2)
																						.addComponent(
																								jLabel1)
																						.addComponent(
																								jLabel6))
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				layout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING)
																						.addComponent(
																								txtDownDir,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								282,
																								Short.MAX_VALUE)
																						.addComponent(
																								txtUpDir,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								282,
																								Short.MAX_VALUE)
																						.addComponent(
																								txtListen,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								282,
																								Short.MAX_VALUE)
																						.addComponent(
																								txtPort,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								282,
																								Short.MAX_VALUE)
																						.addComponent(
																								txtHost,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								282,
																								Short.MAX_VALUE)
																						.addComponent(
																								txtMyHost,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								282,
																								Short.MAX_VALUE)))
														.addGroup(
																javax.swing.GroupLayout.Alignment.TRAILING,
																layout
																		.createSequentialGroup()
																		.addComponent(
																				btnApply)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				btCancel)))
										.addContainerGap()));
		// Vertically there are six rows, each pairing a label with its field on a shared text
		// baseline, then the button row. Fields are held at their preferred height, so the rows do
		// not stretch.
		layout
				.setVerticalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel1)
														.addComponent(
																txtHost,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel2)
														.addComponent(
																txtPort,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel3)
														.addComponent(
																txtListen,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																txtUpDir,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(jLabel4))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel5)
														.addComponent(
																txtDownDir,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																txtMyHost,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(jLabel6))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(btnApply)
														.addComponent(btCancel))
										.addContainerGap()));

		// pack() must come before the centring code, because getSize() returns the laid-out size
		// only after packing.
		pack();

		// Centres the dialog on the whole screen rather than on the parent window. For example, a
		// 1920×1080 screen and a 400×250 dialog give the location (760, 415).
		java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit()
				.getScreenSize();
		java.awt.Dimension dialogSize = getSize();
		setLocation((screenSize.width - dialogSize.width) / 2,
				(screenSize.height - dialogSize.height) / 2);
	}

	/**
	 * Apply hides the dialog only when both ports parse. On NumberFormatException the dialog stays
	 * open with the input intact and shows a warning that carries the dialog's title. Cancel only
	 * hides, leaving MainApp.option untouched, and any other command does nothing.
	 */
	private void buttonActions(java.awt.event.ActionEvent evt) {
		String action = evt.getActionCommand();
		if (action.equals("適用")) {
			try {
				saveOptionBox();
				setVisible(false);
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(this, "ポートには数値を入力してください。", getTitle(), JOptionPane.WARNING_MESSAGE);
			}
		} else if (action.equals("キャンセル")) {
			setVisible(false);
		}
	}

	/**
	 * Shared focus handler for the text fields. The cast holds because the handler is registered
	 * only on JTextFields.
	 */
	private void selectTextAction(java.awt.event.FocusEvent evt) {
		JTextField textBox = (JTextField) evt.getSource();
		textBox.selectAll();
	}
}
