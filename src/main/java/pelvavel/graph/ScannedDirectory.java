package pelvavel.graph;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.logging.Logger;

/**
		スキャンした後のディレクトリデータクラス。ツリー構造です。
		このインスタンスは {@link DirectoryScanner} の {@link DirectoryScanner#getFinished()} メソッドで取得します。
	*/
	public final class ScannedDirectory {
		
		/** フルパス */
		public final String fullPath;
		
		/**
			 サブフォルダとファイルの合計サイズ（byte）
		 */
		public final long totalSize;
		
		/** 子ディレクトリ。サイズの大きい順に並んでいます。 */
		private ArrayList<ScannedDirectory> children
			= new ArrayList<ScannedDirectory>();
		
		/** このパス直下にあるファイルの数 */
		private final int fileCount;
		
		/** このパス直下にあるファイルの合計サイズ */
		private final long fileTotalSize;
		
		/**
		 * Static; {@link DirectoryScanner} clears it when a scan starts, so a scan never reuses
		 * what an earlier one listed. A directory found in it is reused as stored.
		 */
		static final HashMap<File, ScannedDirectory> cache
			= new HashMap<File, ScannedDirectory>();
		
		ScannedDirectory(final File _file, final DirectoryScanner scanner) {
			
			assert _file.isDirectory() : "ディレクトリ以外でScannedDirectoryを生成";
			fullPath = _file.getAbsolutePath();
			scanner.setCurrentStatus(this.fullPath, true);
			
			long st = 0, ft = 0;
			int fc = 0;
			// listFiles returns null when the path cannot be listed, and it is then treated as
			// empty.
			File[] fileList = _file.listFiles();
			
			if (fileList != null) {
				for (int i = 0; i < fileList.length; i++) {
					if (fileList[i].isDirectory()) {
						ScannedDirectory sd = cache.get(fileList[i]);
						if (sd == null) {
							sd = new ScannedDirectory(fileList[i], scanner);
							cache.put(fileList[i], sd);
						}
						
						this.children.add(sd);
						st = st + sd.totalSize;
					} else {
						fc ++;
						final long size = fileList[i].length();
						ft = ft + size;
						st = st + size;
					}
					// Cancel is checked after each entry, which leaves the totals partial.
					if (scanner.getCanceled()) break;
				}
			}
			
			this.totalSize = st;
			this.fileCount = fc;
			this.fileTotalSize = ft;
			
			// A canceled scan keeps its children unsorted.
			if (!scanner.getCanceled()) {
				ScannedDirectory[] sorted = new ScannedDirectory[this.children.size()];
				this.children.toArray(sorted);
				Arrays.sort(sorted, new Comparator<ScannedDirectory>() {
					public int compare(ScannedDirectory o1, ScannedDirectory o2) {
						// The long difference is reduced to its sign before the cast, so large
						// sizes cannot overflow int and flip the order. The result puts the
						// largest first.
						return (int) Math.signum(o2.totalSize - o1.totalSize);
					}
				});
				for (int i = 0; i < this.children.size(); i++) {
					this.children.set(i, sorted[i]);
				}
			}
		}
		
		/**
			現在のフォルダ情報をもとに円形のグラフを構築します。
			@param maxDepth 最大の深さ
	 	*/
		public DirectoryGraph buildDirectoryGraph(final int maxDepth) {
			DirectoryGraph graph = new DirectoryGraph();
			// The root sits at level 0 and spans the full 360 degrees.
			final int createCount = buildSub(graph, null,
				0, maxDepth, 0.0, 360.0, true, 360.0);
			final String msg = "グラフ作成完了：" + createCount + "個の" +
				DirectoryGraphPiece.class.getName() + "を生成";
			Logger.getLogger(DirectoryGraphPiece.class.getName()).info(msg);
			return graph;
		}
		
		private int buildSub(final DirectoryGraph graph, final DirectoryGraphPiece parent, final int level, final int maxLevel,
			final double start, final double length, final boolean isGroupStart, final double groupEndAngle) {
			
			int ct = 1;
			
			DirectoryGraphPiece self = new DirectoryGraphPiece(parent, this.fullPath,
				this.children.size(), this.fileCount, this.totalSize,
				start, length, isGroupStart, groupEndAngle);
			graph.add(self, level);
			if (level == 0) graph.rootDirectory = self;
			
			// Pieces at maxLevel get no children in the graph.
			if (level >= maxLevel) return ct;
			double subStart = start;
			// The angle where the subdirectories' share ends; the rest belongs to direct files.
			// Example: start 90, totalSize 1000, fileTotalSize 250 and length 120 give 180. With
			// totalSize 0 this is NaN, but every child then has size 0 and is skipped.
			final double dirEnd = start + (this.totalSize - this.fileTotalSize) * length / this.totalSize;
			boolean isStart = true;
			
			for (final ScannedDirectory child : this.children) {
				// サイズが0の子は追加しない
				if (child.totalSize == 0) continue;
				
				// The child's share of the parent's angle. Example: length 360 and a child of 500
				// out of 1000 give 180. Children follow one another from start, largest first.
				final double subLength = length * child.totalSize / this.totalSize;
				ct = ct + child.buildSub(graph, self, level + 1, maxLevel, subStart, subLength,
					isStart, dirEnd);
				isStart = false;
				subStart = subStart + subLength;
			}
			return ct;
		}
	}
