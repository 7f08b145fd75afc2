/*
 * Part of the phone stand-in (see PhoneStandIn): the folder-browsing service (file explorer) on
 * the SD card, "/sdcard" = <data>/sdcard. Per session: the current folder (SETPATH) and one
 * move/copy job, which each move_status poll advances by at most 64 KiB.
 */
package phone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

final class FolderTarget implements ObexTarget {
	private static final String ROOT = "/sdcard";
	private static final int STEP = 64 * 1024;
	private final PhoneStandIn mPhone;
	private File mCurrent;
	private Job mJob;

	FolderTarget(PhoneStandIn phone) {
		mPhone = phone;
		mCurrent = phone.getCard();
	}

	public Reply handle(Request r) throws IOException {
		if (r.opcode == SETPATH)
			return setPath(r);
		if (r.opcode == PUT) {
			File f = resolve(r.name);
			if (f == null || f.equals(mPhone.getCard()))
				return new Reply(FORBIDDEN);
			if (!r.hasBody) {
				if (!f.exists())
					return new Reply(NOT_FOUND);
				return new Reply(delete(f) ? OK : FORBIDDEN);
			}
			if (!f.getParentFile().isDirectory())
				return new Reply(NOT_FOUND);
			if (r.body.size() > mPhone.getCardFree() + (f.isFile() ? f.length() : 0))
				return new Reply(DATABASE_FULL);
			Files.write(f.toPath(), r.body.toByteArray());
			return new Reply(OK);
		}
		if ("x-obex/folder-listing".equals(r.type))
			return listing(r.name);
		if ("move_status".equals(r.type))
			return new Reply(OK, mJob == null ? new byte[] { 3, 0 } : mJob.advance());
		if (r.appParams != null)
			return job(r.name, r.appParam(1), r.appParam(2));
		File f = resolve(r.name);
		if (f == null || f.isDirectory())
			return new Reply(FORBIDDEN);
		if (!f.isFile())
			return new Reply(NOT_FOUND);
		return new Reply(OK, Files.readAllBytes(f.toPath()));
	}

	private Reply setPath(Request r) {
		// Only flag 0x02 (do not create) is read here. OBEX SETPATH also defines flag 0x01, which
		// backs up one level to the parent folder, but this stub ignores it, so an empty name
		// always goes to the card root.
		File f = r.name == null || r.name.isEmpty() ? mPhone.getCard() : resolve(r.name);
		if (f == null)
			return new Reply(FORBIDDEN);
		if (!f.exists() && ((r.flags & 0x02) != 0 || !f.mkdirs()))
			return new Reply(NOT_FOUND);
		if (!f.isDirectory())
			return new Reply(FORBIDDEN);
		mCurrent = f;
		return new Reply(OK);
	}

	/** An absolute path under /sdcard, or a plain name in the current folder; null if outside. */
	private File resolve(String path) {
		if (path == null || path.isEmpty())
			return null;
		if (!path.startsWith("/"))
			return path.contains("/") || path.contains("\\") || path.equals("..") || path.equals(".") ? null
					: new File(mCurrent, path);
		String p = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
		if (!p.equals(ROOT) && !p.startsWith(ROOT + "/"))
			return null;
		File f = mPhone.getCard();
		for (String part : p.substring(ROOT.length()).split("/")) {
			if (part.equals("..") || part.equals(".") || part.contains("\\"))
				return null;
			if (!part.isEmpty())
				f = new File(f, part);
		}
		return f;
	}

	private Reply listing(String path) {
		File dir = path == null || path.isEmpty() ? mCurrent : resolve(path);
		if (dir == null)
			return new Reply(FORBIDDEN);
		File[] children = dir.listFiles();
		if (children == null)
			return new Reply(dir.exists() ? FORBIDDEN : NOT_FOUND);
		Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
				: a.getName().compareTo(b.getName()));
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		b.append("<folder-listing version=\"1.0\" free=\"").append(mPhone.getCardFree()).append("\">");
		for (File c : children) {
			b.append(c.isDirectory() ? "<folder" : "<file").append(" name=\"").append(PhoneStandIn.xml(c.getName()))
					.append("\" size=\"").append(c.isDirectory() ? 0 : c.length())
					.append("\" modified=\"").append(fmt.format(new Date(c.lastModified())))
					.append("\" user-perm=\"").append(c.canWrite() ? "RW" : "R").append("\"/>");
		}
		b.append("</folder-listing>");
		return new Reply(OK, b.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		return f.delete();
	}

	private Reply job(String op, String src, String dst) {
		if ("cancel".equals(op)) {
			if (mJob != null)
				mJob.cancel();
			return new Reply(OK);
		}
		boolean move = "move".equals(op);
		if (!move && !"copy".equals(op) || src == null || dst == null)
			return new Reply(BAD_REQUEST);
		File from = resolve(src), to = resolve(dst);
		if (from == null || to == null || from.equals(mPhone.getCard()))
			return new Reply(FORBIDDEN);
		if (!from.exists())
			return new Reply(NOT_FOUND);
		if (to.getPath().startsWith(from.getPath() + File.separator))
			return new Reply(FORBIDDEN);
		mJob = new Job(from, to, move);
		return new Reply(OK);
	}

	/** A move or copy: file copies done a slice at a time, then (move) the sources removed. */
	private static final class Job {
		private final List<File[]> mSteps = new ArrayList<File[]>();
		private final File mFrom;
		private final boolean mMove;
		private long mTotal, mDone;
		private int mState = 1;
		private int mStep;
		private InputStream mIn;
		private OutputStream mOut;

		Job(File from, File to, boolean move) {
			mFrom = from;
			mMove = move;
			to.getParentFile().mkdirs();
			if (move && !to.exists() && from.renameTo(to))
				mState = 2;
			else
				plan(from, to);
		}

		private void plan(File from, File to) {
			if (from.isDirectory()) {
				to.mkdirs();
				File[] children = from.listFiles();
				if (children != null)
					for (File c : children)
						plan(c, new File(to, c.getName()));
			} else {
				mSteps.add(new File[] { from, to });
				mTotal += from.length();
			}
		}

		/** Copies up to 64 KiB and answers [state, percent]: 1 running, 2 done, 3 failed, 4 cancelled. */
		synchronized byte[] advance() {
			try {
				int budget = STEP;
				while (mState == 1 && budget > 0) {
					if (mStep == mSteps.size()) {
						if (mMove && !delete(mFrom))
							mState = 3;
						else
							mState = 2;
						break;
					}
					if (mIn == null) {
						File[] s = mSteps.get(mStep);
						mIn = new FileInputStream(s[0]);
						mOut = new FileOutputStream(s[1]);
					}
					byte[] buf = new byte[budget];
					int n = mIn.read(buf);
					if (n < 0) {
						closeStreams();
						mStep++;
					} else {
						mOut.write(buf, 0, n);
						mDone += n;
						budget -= n;
					}
				}
			} catch (IOException e) {
				closeStreams();
				mState = 3;
			}
			int percent = mState == 2 || mTotal == 0 ? 100 : (int) (mDone * 100 / mTotal);
			return new byte[] { (byte) mState, (byte) percent };
		}

		synchronized void cancel() {
			if (mState != 1)
				return;
			closeStreams();
			if (mStep < mSteps.size())
				mSteps.get(mStep)[1].delete();
			mState = 4;
		}

		private void closeStreams() {
			try {
				if (mIn != null)
					mIn.close();
				if (mOut != null)
					mOut.close();
			} catch (IOException e) {
			}
			mIn = null;
			mOut = null;
		}
	}
}
