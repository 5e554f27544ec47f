/*
 * Builds the application's single main window. It is a tabbed frame with a search tab, a task tab
 * and a log tab, plus connect, disconnect, scan and settings buttons across the top. Most handlers
 * read what they need from the controls on the event dispatch thread, then pass the work to
 * MainApp inside a SwingWorker so the window stays responsive. The public setters setBusy,
 * setOnline and setScan only record state, and applyState then turns that state into enabled or
 * disabled controls on the event thread. Log lines arrive through putMessage, which appends them
 * to the log tab and keeps it scrolled to the end.
 */
package wellavex;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

public class MainView extends JFrame
{
    // シングルトンインスタンスとそのアクセスメソッド
    private static MainView instance = null;
    /**
     * Creates the frame on the first call and returns that same instance on every later call. The
     * constructor builds all components right away, but showing the window is queued with
     * EventQueue.invokeLater. The window therefore becomes visible on the event dispatch thread
     * some time after this method has returned.
     */
    public static MainView getInstance(){
        if(instance == null){
            instance = new MainView();
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    instance.setVisible(true);
                }});}
        return instance;}
    /**
     * Backs tableSearch, and downloadAction reads the chosen FileItem from it by model row. It has
     * package access, so classes in the same package can reach it.
     */
    FileTableModel modelSearch=null;                // 検索結果テーブルモデル
    /**
     * Backs tableTasks, and cancelAction reads the chosen TaskAbstract from it by model row.
     */
    TaskTableModel modelTasks=null;                 // タスクリストテーブルモデル
    /**
     * Counts busy operations instead of holding a flag. Each setBusy(true) adds one, each
     * setBusy(false) takes one away, and applyState treats any value above zero as busy. Two
     * overlapping operations keep the controls locked until both finish, which works only if true
     * and false calls come in matching pairs.
     */
    private int stateBusy=0;                        // 混み合い状態
    private boolean stateOnline=false;              // オンライン状態
    /**
     * When set, applyState keeps the scan button disabled even while online.
     */
    private boolean stateScan=false;                // スキャン状態
    // プライベートコンストラクタ
    private MainView()
    {
        // システムの標準ルックアンドフィールに変更
        try{
            // If switching the look and feel throws, the catch block returns, but the finally
            // block still runs. The table models, the components and the first applyState call are
            // set up in every case; only the look-and-feel change is lost.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);}
        catch(Exception ex){
            // 普通例外は発生しない
            return;}
        finally{
            // テーブルモデル作成
            modelSearch = new FileTableModel();
            // Both models must exist before initComponents, because it passes them to setModel on
            // the two tables.
            modelTasks = new TaskTableModel();
            // フォーム構築
            initComponents();
            // 状態設定
            applyState();}}
    // 実行中ステータス
    public void setBusy(boolean busy){
        // Only the counter changes here. The controls show the new value only after applyState is
        // called.
        if(busy){
            stateBusy++;}
        else{
            stateBusy--;}}
    // オンラインステータス
    public void setOnline(boolean online)
    {
        // Like setBusy and setScan, this only records the value, so call applyState afterwards to
        // update the buttons.
        stateOnline = online;
    }
    // スキャンステータス
    public void setScan(boolean scan)
    {
        stateScan = scan;
    }
    // 状態をコントロールに適用
    public void applyState()
    {
        // スレッドセーフにコントロールを変更
        EventQueue.invokeLater(new Runnable() {
            // The whole update is queued onto the event dispatch thread, so applyState may be
            // called from any thread. It reads the three state fields when the queued task runs,
            // not at the moment applyState was called.
            @Override
            public void run() {
                // While busy, every control this method manages is disabled, the cancel button
                // included, and the method stops here. Online and scan state have no effect until
                // the count drops back to zero.
                if(stateBusy > 0){
                    btnOnline.setEnabled(false);
                    btnOffline.setEnabled(false);
                    btnUpdate.setEnabled(false);
                    txtSearch.setEnabled(false);
                    btnSearch.setEnabled(false);
                    btnDownload.setEnabled(false);
                    btnCancel.setEnabled(false);
                    return;}
                // Outside the busy case, cancel is enabled whether online or not. btnConfig and
                // btnClear are never touched in this method, so they stay enabled in every state.
                btnCancel.setEnabled(true);
                // Example: busy 0, online true and scan true enables disconnect, the search field,
                // search and download. Connect is disabled here, and scan ends up disabled because
                // the scan check below overrides this branch. When offline, connect and cancel are
                // the only controls enabled among those handled here.
                if(stateOnline){
                    btnOnline.setEnabled(false);
                    btnOffline.setEnabled(true);
                    btnUpdate.setEnabled(true);
                    txtSearch.setEnabled(true);
                    btnSearch.setEnabled(true);
                    btnDownload.setEnabled(true);}
                else{
                    btnOnline.setEnabled(true);
                    btnOffline.setEnabled(false);
                    btnUpdate.setEnabled(false);
                    txtSearch.setEnabled(false);
                    btnSearch.setEnabled(false);
                    btnDownload.setEnabled(false);}
                if(stateScan){
                    btnUpdate.setEnabled(false);}
            }
        });
    }
    /**
     * 出力ログにメッセージを追加してスクロール
     * @param msg 
     */
    public synchronized void putMessage(String msg){
        // After appending, the caret is moved to the end of the whole text so the scroll pane
        // follows the newest line. The method is synchronized, so two callers on this instance
        // cannot interleave one call's append with another's caret move.
        taOutput.append(msg +"\n");
        // ログを末尾までスクロール
        taOutput.setCaretPosition(taOutput.getText().length());}

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tabPane = new JTabbedPane();
        panelSearch = new JPanel();
        txtSearch = new JTextField();
        btnSearch = new JButton();
        btnDownload = new JButton();
        scrollSearch = new JScrollPane();
        tableSearch = new JTable();
        panelTasks = new JPanel();
        btnCancel = new JButton();
        scrollTasks = new JScrollPane();
        tableTasks = new JTable();
        panelLog = new JPanel();
        scrollLog = new JScrollPane();
        taOutput = new JTextArea();
        btnClear = new JButton();
        btnOnline = new JButton();
        btnOffline = new JButton();
        btnConfig = new JButton();
        btnUpdate = new JButton();

        // Closing is routed to formWindowClosing, which asks for confirmation first. With
        // DO_NOTHING_ON_CLOSE, the window stays open unless that handler goes on to exit.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("WellaVex");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // Each font is derived from the control's current font, so sizes stay relative to the look
        // and feel. Tabs and tables get one point more, and the search field gets two.
        tabPane.setFont(tabPane.getFont().deriveFont(tabPane.getFont().getSize() + 1f));
        tabPane.setMinimumSize(new Dimension(100, 100));
        tabPane.setPreferredSize(new Dimension(200, 150));

        txtSearch.setFont(txtSearch.getFont().deriveFont(txtSearch.getFont().getSize() + 2f));
        txtSearch.setMargin(new Insets(3, 3, 3, 3));
        // Pressing Enter in the search field runs the same searchAction as the search button.
        txtSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchAction(evt);
            }
        });
        // Selecting all text on focus lets typing replace the previous search term at once.
        txtSearch.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                selectTextAction(evt);
            }
        });

        btnSearch.setText("検索");
        btnSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchAction(evt);
            }
        });

        btnDownload.setText("取得");
        btnDownload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downloadAction(evt);
            }
        });

        // The automatic row sorter lets users sort by clicking column headers. Because of it,
        // downloadAction and cancelAction must convert view rows to model rows.
        tableSearch.setAutoCreateRowSorter(true);
        tableSearch.setFont(tableSearch.getFont().deriveFont(tableSearch.getFont().getSize() + 1f));
        tableSearch.setModel(modelSearch);
        tableSearch.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollSearch.setViewportView(tableSearch);

        GroupLayout panelSearchLayout = new GroupLayout(panelSearch);
        panelSearch.setLayout(panelSearchLayout);
        // The results table spans the full width above one row. In that row the search field
        // stretches and the two buttons keep their natural sizes.
        panelSearchLayout.setHorizontalGroup(
            panelSearchLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, panelSearchLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelSearchLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(scrollSearch, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 516, Short.MAX_VALUE)
                    .addGroup(panelSearchLayout.createSequentialGroup()
                        .addComponent(txtSearch, GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(btnSearch)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(btnDownload)))
                .addContainerGap())
        );
        panelSearchLayout.setVerticalGroup(
            panelSearchLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(panelSearchLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelSearchLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnSearch)
                    .addComponent(btnDownload))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(scrollSearch, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
                .addContainerGap())
        );

        tabPane.addTab(" 検索 ", panelSearch);

        btnCancel.setText("中断");
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelAction(evt);
            }
        });

        tableTasks.setAutoCreateRowSorter(true);
        tableTasks.setFont(tableTasks.getFont().deriveFont(tableTasks.getFont().getSize() + 1f));
        tableTasks.setModel(modelTasks);
        tableTasks.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scrollTasks.setViewportView(tableTasks);

        GroupLayout panelTasksLayout = new GroupLayout(panelTasks);
        panelTasks.setLayout(panelTasksLayout);
        panelTasksLayout.setHorizontalGroup(
            panelTasksLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, panelTasksLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelTasksLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(scrollTasks, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 516, Short.MAX_VALUE)
                    .addComponent(btnCancel))
                .addContainerGap())
        );
        panelTasksLayout.setVerticalGroup(
            panelTasksLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, panelTasksLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollTasks, GroupLayout.DEFAULT_SIZE, 225, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(btnCancel)
                .addContainerGap())
        );

        tabPane.addTab(" タスク ", panelTasks);

        taOutput.setColumns(20);
        // The log is read-only. Text enters only through putMessage and leaves only through
        // clearAction.
        taOutput.setEditable(false);
        taOutput.setFont(taOutput.getFont());
        taOutput.setLineWrap(true);
        taOutput.setRows(5);
        scrollLog.setViewportView(taOutput);

        btnClear.setText("クリア");
        btnClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clearAction(evt);
            }
        });

        GroupLayout panelLogLayout = new GroupLayout(panelLog);
        panelLog.setLayout(panelLogLayout);
        panelLogLayout.setHorizontalGroup(
            panelLogLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, panelLogLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelLogLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(scrollLog, GroupLayout.DEFAULT_SIZE, 516, Short.MAX_VALUE)
                    .addComponent(btnClear))
                .addContainerGap())
        );
        panelLogLayout.setVerticalGroup(
            panelLogLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, panelLogLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollLog, GroupLayout.DEFAULT_SIZE, 225, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(btnClear)
                .addContainerGap())
        );

        tabPane.addTab(" ログ ", panelLog);

        btnOnline.setText("接続");
        btnOnline.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mainActions(evt);
            }
        });

        btnOffline.setText("切断");
        btnOffline.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mainActions(evt);
            }
        });

        btnConfig.setText("設定");
        btnConfig.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                configAction(evt);
            }
        });

        btnUpdate.setText("スキャン");
        btnUpdate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                mainActions(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The growing gap before btnConfig pushes the settings button to the right edge, while the
        // three connection buttons stay together on the left.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(tabPane, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 549, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(btnOnline)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(btnOffline)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(btnUpdate)
                        .addPreferredGap(ComponentPlacement.RELATED, 253, Short.MAX_VALUE)
                        .addComponent(btnConfig)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(btnOnline)
                    .addComponent(btnConfig)
                    .addComponent(btnOffline)
                    .addComponent(btnUpdate))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(tabPane, GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
                .addContainerGap())
        );

        // pack sizes the frame from the preferred sizes above, and that size must be known before
        // centring. For example, a 1920 by 1080 screen and a 600 by 400 frame give a location of
        // (660, 340).
        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Connect, scan and disconnect all share this handler. When no action command is set, a
     * JButton's command is its label text, so the strings compared below must match the labels set
     * in initComponents. Renaming a label without changing it here makes that click do nothing.
     * The chosen MainApp call runs on a SwingWorker background thread.
     */
    private void mainActions(ActionEvent evt)//GEN-FIRST:event_mainActions
    {
        // アクションコマンドを変数に保存
        final String action = evt.getActionCommand();
        // ワーカーを実行
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() {
                if(action.equals("接続"))
                {
                    MainApp.online();
                }
                else if(action.equals("スキャン"))
                {
                    MainApp.update();
                }
                else if(action.equals("切断"))
                {
                    MainApp.offline();
                }
                // The worker produces no result, and nothing in this class calls get on it.
                return null;
            }
        };
        worker.execute();
        
    }//GEN-LAST:event_mainActions

    private void selectTextAction(FocusEvent evt)//GEN-FIRST:event_selectTextAction
    {//GEN-HEADEREND:event_selectTextAction
        // The cast holds because this focus listener is registered only on txtSearch.
        JTextField textBox = (JTextField)evt.getSource();
        textBox.selectAll();
    }//GEN-LAST:event_selectTextAction

    private void searchAction(ActionEvent evt)//GEN-FIRST:event_searchAction
    {//GEN-HEADEREND:event_searchAction
        
        // UIスレッドで実行
        final String word = txtSearch.getText();
        // ワーカーを実行
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() {
                // The search term is read from txtSearch on the event dispatch thread before the
                // worker starts. The background thread receives only that final copy and never
                // touches the text field. Empty text is passed through unchanged.
                MainApp.search(word);
                return null;
            }
        };
        worker.execute();
    }//GEN-LAST:event_searchAction

    private void downloadAction(ActionEvent evt)//GEN-FIRST:event_downloadAction
    {//GEN-HEADEREND:event_downloadAction
        
        // 選択されている行を取得
        int select = tableSearch.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, and the click then does nothing.
        // Otherwise the index refers to the sorted view, so it is converted before the model
        // lookup; after sorting, for example, view row 0 may be model row 3.
        if(select == -1){
            return;}
        // ソート後の表示行をモデルの行に変換
        final FileItem item = modelSearch.getItem(tableSearch.convertRowIndexToModel(select));
        // ワーカーを実行
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() {
                // The FileItem is captured on the event thread before the worker starts, so the
                // background download never reads the table itself.
                MainApp.download(item);
                return null;
            }
        };
        worker.execute();
    }//GEN-LAST:event_downloadAction

    private void formWindowClosing(WindowEvent evt)//GEN-FIRST:event_formWindowClosing
    {//GEN-HEADEREND:event_formWindowClosing
        
        // 確認ダイアログを表示
        int option = JOptionPane.showConfirmDialog(
                this, "本当に終了しちゃいますよ？", 
                "WellaVex - 確認", 
                JOptionPane.YES_NO_OPTION);
        // 「はい」以外の場合は終了しない
        if(option != JOptionPane.YES_OPTION){
            // Choosing No, or closing the dialog without answering, leaves the window open because
            // the frame ignores the close by itself.
            return;}
        // ワーカーを実行
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() {
                // Exiting runs on a worker thread, so this handler returns to the event thread as
                // soon as the worker is started.
                MainApp.exit();
                return null;
            }
        };
        worker.execute();
    }//GEN-LAST:event_formWindowClosing

    private void clearAction(ActionEvent evt)//GEN-FIRST:event_clearAction
    {//GEN-HEADEREND:event_clearAction
        // Clears only the log text; both tables keep their rows.
        taOutput.setText("");
    }//GEN-LAST:event_clearAction

    private void cancelAction(ActionEvent evt)//GEN-FIRST:event_cancelAction
    {//GEN-HEADEREND:event_cancelAction
        
        // 選択されている行を取得
        int select = tableTasks.getSelectedRow();
        // Selection is handled as in downloadAction. No selection does nothing, and the view row
        // is mapped through the sorter to a model row before the TaskAbstract is fetched.
        if(select == -1){
            return;}
        // ソート後の表示行をモデルの行に変換
        final TaskAbstract item = modelTasks.getItem(tableTasks.convertRowIndexToModel(select));
        // ワーカーを実行
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() {
                // The task object is captured on the event thread, and only the cancel request
                // itself runs in the background.
                MainApp.cancel(item);
                return null;
            }
        };
        worker.execute();
    }//GEN-LAST:event_cancelAction

    private void configAction(ActionEvent evt)//GEN-FIRST:event_configAction
    {//GEN-HEADEREND:event_configAction
        // Unlike the other action handlers, this runs directly on the event dispatch thread with
        // no worker.
        OptionBox.showOptionBox();
    }//GEN-LAST:event_configAction


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancel;
    private JButton btnClear;
    private JButton btnConfig;
    private JButton btnDownload;
    private JButton btnOffline;
    private JButton btnOnline;
    private JButton btnSearch;
    private JButton btnUpdate;
    private JPanel panelLog;
    private JPanel panelSearch;
    private JPanel panelTasks;
    private JScrollPane scrollLog;
    private JScrollPane scrollSearch;
    private JScrollPane scrollTasks;
    private JTextArea taOutput;
    private JTabbedPane tabPane;
    private JTable tableSearch;
    private JTable tableTasks;
    private JTextField txtSearch;
    // End of variables declaration//GEN-END:variables
}
