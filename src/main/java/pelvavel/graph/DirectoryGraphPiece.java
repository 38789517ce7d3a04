package pelvavel.graph;

/**
	ディレクトリグラフの一片（円弧）を表します。
	このクラスのインスタンスを生成するには {@link ScannedDirectory#buildDirectoryGraph(int)} を
	使用してください。
*/
public final class DirectoryGraphPiece {
	
	/** 親 */
	public DirectoryGraphPiece parent;
	
	/** このパスにあるファイルまたはディレクトリへの完全パス */
	public final String fullPath;
	
	/** このパス直下のディレクトリの数 */
	public final int directoryCount;
	
	/** このパス直下のファイル数 */
	public final int fileCount;
	
	/** 子孫ファイルを含むこのパス以下のファイルの合計サイズ */
	public final long fileSize;
	
	/** 開始角度（0-360） */
	public final double start;
	
	/** 角度 */
	public final double length;
	
	/** 兄弟の中で最初のピースか。 */
	public final boolean isGroupStart;
	
	/**
		親のうちサブディレクトリが占める範囲の終わりの角度。
		描画時の円弧の終点の上限として使われます。
	 */
	public final double groupEnd;
	
	/**
	 * Angles are in degrees. groupEnd is where the parent's subdirectory share ends, and every
	 * sibling receives the same value.
	 */
	DirectoryGraphPiece(final DirectoryGraphPiece _parent, final String _fullPath, final int _dirCount, final int _fileCount, final long _size, final double _start, final double _length, boolean _isGroupStart, final double _groupEndAngle) {
		this.parent = _parent;
		this.fullPath = _fullPath;
		this.directoryCount = _dirCount;
		this.fileCount = _fileCount;
		this.fileSize = _size;
		this.start = _start;
		this.length = _length;
		this.isGroupStart = _isGroupStart;
		this.groupEnd = _groupEndAngle;
	}
	
	/** 現在のパスのグラフ層を取得します。ルートディレクトリは 1 、 子ディレクトリは 2 、 ...と続きます。 */
	public int getLevel() {
		// Counts this piece and its ancestors. DirectoryGraph.add gets 0 for the root, so this is
		// the ring level plus one.
		int result = 1;
		DirectoryGraphPiece p = this.parent;
		while (p != null) {
			result++;
			p = p.parent;
		}
		return result;
	}
	
	/** このインスタンスを破棄できるように、親への参照を消去します。 */
	public void destroy() {
		// After this, a piece from a cleared graph no longer links to its parent.
		this.parent = null;
	}
}
