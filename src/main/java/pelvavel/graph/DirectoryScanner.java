/*
 * Runs one directory scan on its own thread. run builds the ScannedDirectory tree, whose
 * constructor recurses, reports each directory through setCurrentStatus and polls getCanceled, so
 * cancel from another thread stops the listing. Other threads can poll getCurrentPath and done
 * meanwhile. The listener is then called on this thread.
 */
package pelvavel.graph;

import java.io.File;
import java.util.logging.Logger;

/**
	このクラスはディレクトリのスキャンのためのAPIを提供します。
*/
public final class DirectoryScanner extends java.lang.Thread {
	
	/** スキャン対象のディレクトリのフルパス */
	private final String scanPath;
	/** スキャン終了のイベント */
	private final DirectoryScanListener listener;
	/** コンバートをキャンセルしたかどうか */
	private volatile boolean isCanceled;
	
	/** スキャンをすでに終わっているか */
	private volatile boolean convertDone;
	
	/** 現在の処理パス */
	private volatile String convertingPath;
	
	/** 作成したScannedDirectoryの数 */
	private int convertCreateCount;
	
	private ScannedDirectory finished;
	
	/** 新しく DirectoryScanner オブジェクトを生成します。 */
	public DirectoryScanner(final String _path, final DirectoryScanListener _listener) {
		super("DirectoryScanner");
		this.scanPath = _path;
		this.listener = _listener;
		this.isCanceled = false;
		this.convertDone = false;
		this.convertingPath = "";
		this.convertCreateCount = 0;
		this.finished = null;
	}
	
	/**
	 	ScannedDirectory内部でスキャンを行っている時、フォルダをクライアントに通知したい場合に使用します。
		@param path フォルダ
		@param increment カウンタを一つ増やすかどうか
	 */
	void setCurrentStatus(String path, boolean increment) {
		this.convertingPath = path;
		// The counter is written and read only on this thread, during run.
		if (increment) this.convertCreateCount++;
	}
	
	/** 現在の処理パスを取得します。 */
	public String getCurrentPath() { return this.convertingPath; }
	/** すでにディレクトリのスキャンが完了しているか */
	public boolean done() { return this.convertDone; }
	/** スキャンを中断します。 */
	public void cancel() { this.isCanceled = true; }
	/** 中断したかどうかを取得します。 */
	public boolean getCanceled() { return this.isCanceled; }
	
	/** スキャン済みクラスを取得します。 */
	public ScannedDirectory getFinished() { return this.finished; }
	
	@Override
	public void run() {
		final File f = new File(this.scanPath);
		// For a path that does not exist, the thread ends with no callback and done stays false.
		if (f.exists() && (f.isDirectory() || f.isFile())) {
			// Lists the tree anew, so what changed since an earlier scan is counted.
			ScannedDirectory.cache.clear();
			final ScannedDirectory root = new ScannedDirectory(f, this);
			// This is set before the cancel check, so a canceled scan is also done, while finished
			// stays null.
			convertDone = true;
			if (!isCanceled) {
				this.finished = root;
				final String msg = convertCreateCount + "個の"
					+ ScannedDirectory.class.getName()
					+ "を生成";
				Logger.getLogger(DirectoryScanner.class.getName()).info(msg);
				// finished is already set, so getFinished inside onScanFinished returns the tree.
				if (this.listener != null) listener.onScanFinished(this);
			} else {
				final String msg = convertCreateCount + "個の"
					+ ScannedDirectory.class.getName()
					+ "を生成したところでキャンセル";
				Logger.getLogger(DirectoryScanner.class.getName()).info(msg);
				if (this.listener != null) listener.onScanCanceled(this);
			}
		}
	}
}
