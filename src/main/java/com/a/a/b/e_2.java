/*
 * Holds a fixed set of settings built through the nested builder a_2, whose a() method replaces
 * each unset field with a default before handing itself to the private constructor, which copies
 * the values across. Each executor gets a flag (i, j) that is true only when the caller supplied
 * it rather than leaving it to the default. The j object is sized from the app's heap class. The
 * source stored in p is also wrapped twice: b refuses HTTP and HTTPS URIs and delegates the rest,
 * while c delegates every URI and wraps only HTTP and HTTPS streams.
 */
package com.a.a.b;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;

public final class e_2 {
	final Resources a;

	final int b_3;
	final int c_3;
	final int d;
	final int e;

	final com.a.a.b.f.b f;

	final Executor g_3;
	final Executor h;
	final boolean i;
	final boolean j;

	final int k;
	final int l;
	final com.a.a.b.a.g m;

	final com.a.a.a.b.a_2 n;
	final com.a.a.a.a.a_2 o;

	final c_2 r;

	final com.a.a.b.d.b p;
	final com.a.a.b.b.c q;

	final com.a.a.b.d.b s;
	final com.a.a.b.d.b t;

	/**
	 * Called only from a_2.a(), after every reference field copied here has been given a default,
	 * so none of them is null when it reaches this object.
	 */
	private e_2(final a_2 builder) {
		a = builder.b.getResources();
		b_3 = 0;
		c_3 = 0;
		d = 0;
		e = 0;
		f = null;
		g_3 = builder.c;
		h = builder.d;
		k = builder.g_3;
		l = builder.h;
		m = builder.i;
		o = builder.k;
		n = builder.j;
		r = builder.o;
		p = builder.m;
		q = builder.n;
		i = builder.e;
		j = builder.f;

		// Both wrappers share the same underlying source p, so p must be assigned before this
		// point.
		s = new b(p);
		t = new c(p);

		com.a.a.c.c.a(false);
	}

	public static final class a_2 {
		private Context b;

		private Executor c = null;
		private Executor d = null;
		private boolean e = false;
		private boolean f = false;

		/**
		 * g_3 and h both start at 3 and go, together with i, into the same factory call for each
		 * of the two executors.
		 */
		private int g_3 = 3;
		private int h = 3;
		private com.a.a.b.a.g i = a_2.a;

		private com.a.a.a.b.a_2 j = null;
		private com.a.a.a.a.a_2 k = null;
		private com.a.a.a.a.b.a_2 l = null;

		private com.a.a.b.d.b m = null;
		private com.a.a.b.b.c n;
		private c_2 o = null;

		/**
		 * Static initialisation runs before any instance is built, so i is set to FIFO even though
		 * i is declared above this field.
		 */
		private static com.a.a.b.a.g a = com.a.a.b.a.g.FIFO;

		/**
		 * Only the application context is kept, which ties the built settings to the process
		 * rather than to whichever component created the builder.
		 */
		public a_2(Context context) {
			this.b = context.getApplicationContext();
		}

		/**
		 * Builds the configuration, filling every unset field with its default.
		 */
		public final e_2 a() {
			// When the caller set an executor, it is kept and its flag becomes true; when it is
			// null, the factory builds one and the flag stays false.
			if (c == null) {
				c = com.a.a.b.a_2.a(g_3, h, i);
			} else {
				e = true;
			}
			if (d == null) {
				d = com.a.a.b.a_2.a(g_3, h, i);
			} else {
				f = true;
			}
			// l is defaulted first because the factory for k needs it.
			if (k == null) {
				if (l == null) {
					l = new com.a.a.a.a.b.a_2();
				}
				k = com.a.a.b.a_2.a(b, l);
			}
			if (j == null) {
				ActivityManager activityManager = (ActivityManager) b
						.getSystemService(Context.ACTIVITY_SERVICE);
				// getMemoryClass reports megabytes; for example, 64 gives 64 * 1048576 / 8 =
				// 8388608 bytes below. The product is an int, so a class of 2048 or more would
				// overflow before the division.
				int memoryClass = activityManager.getMemoryClass();
				// apps declaring a large heap get the large memory class
				if (Build.VERSION.SDK_INT >= 11
						&& (b.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0) {
					memoryClass = activityManager.getLargeMemoryClass();
				}
				// an eighth of the available heap, in bytes
				j = new com.a.a.a.b.a.a_2(memoryClass * 1048576 / 8);
			}
			if (m == null) {
				m = new com.a.a.b.d.a_2(b);
			}
			if (n == null) {
				n = new com.a.a.b.b.c();
			}
			if (o == null) {
				o = new c_2.a_2().g();
			}
			return new e_2(this);
		}
	}

	/**
	 * HTTP and HTTPS URIs raise IllegalStateException before the delegate is ever called; every
	 * other scheme is passed straight through.
	 */
	static final class b implements com.a.a.b.d.b {
		private final com.a.a.b.d.b a;

		public b(final com.a.a.b.d.b downloader) {
			this.a = downloader;
		}

		@Override
		public final InputStream a(String imageUri, Object extra) throws IOException {
			switch (com.a.a.b.d.b.a_2.a(imageUri)) {
				case HTTP:
				case HTTPS:
					throw new IllegalStateException();
				default:
					return a.a(imageUri, extra);
			}
		}
	}

	static final class c implements com.a.a.b.d.b {
		private final com.a.a.b.d.b a;

		public c(final com.a.a.b.d.b downloader) {
			this.a = downloader;
		}

		@Override
		public final InputStream a(String imageUri, Object extra) throws IOException {
			// The delegate is opened for every scheme, network ones included, and only afterwards
			// is the result wrapped. Schemes other than HTTP and HTTPS fall out of the switch and
			// return the stream unchanged.
			InputStream stream = a.a(imageUri, extra);
			switch (com.a.a.b.d.b.a_2.a(imageUri)) {
				case HTTP:
				case HTTPS:
					stream = new com.a.a.b.a.c(stream);
			}
			return stream;
		}
	}
}
