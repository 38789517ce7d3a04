package pelvavel.graph;

/**
	ディレクトリのスキャンのための API を提供します。
*/
public interface DirectoryScanListener {
	
	/**
		スキャンが中止されずに終了したとき。
		ScannedDirectoryへのアクセスは代わりにDirectoryScannerの getFinished() によって行われます。
	*/
	public void onScanFinished(DirectoryScanner sender);
	
	/** スキャンが中止されたとき */
	public void onScanCanceled(DirectoryScanner sender);
}
