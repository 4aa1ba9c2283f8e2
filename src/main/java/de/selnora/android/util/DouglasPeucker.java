package de.selnora.android.util;

import com.mapbox.mapboxsdk.api.ILatLng;

import java.util.ArrayList;
import java.util.PriorityQueue;

/**
 * Ramer-Douglas-Peucker reduction of a path to a given number of points.
 */
public final class DouglasPeucker {

	private DouglasPeucker() {
	}

	/**
	 * Keeps the first and the last point and then, one at a time, the point farthest from the
	 * reduced path, until maxCount points are kept or the rest lie on it. A path of maxCount points
	 * or fewer comes back unchanged. Distances are planar in degrees.
	 */
	public static ArrayList<ILatLng> DouglasPeuckerReductionWithMaxCount(ArrayList<ILatLng> points, double maxCount) {
		int size = points.size();
		if (size <= maxCount || size <= 2) {
			return points;
		}
		boolean[] keep = new boolean[size];
		keep[0] = true;
		keep[size - 1] = true;
		int count = 2;
		PriorityQueue<Segment> queue = new PriorityQueue<Segment>();
		addSegment(queue, points, 0, size - 1);
		while (count < maxCount && !queue.isEmpty()) {
			Segment s = queue.poll();
			keep[s.farthest] = true;
			count++;
			addSegment(queue, points, s.first, s.farthest);
			addSegment(queue, points, s.farthest, s.last);
		}
		ArrayList<ILatLng> result = new ArrayList<ILatLng>(count);
		for (int i = 0; i < size; i++) {
			if (keep[i]) {
				result.add(points.get(i));
			}
		}
		return result;
	}

	/**
	 * Queues the segment with its farthest inner point, unless it has none off the segment.
	 */
	private static void addSegment(PriorityQueue<Segment> queue, ArrayList<ILatLng> points, int first, int last) {
		double max = 0;
		int farthest = -1;
		for (int i = first + 1; i < last; i++) {
			double d = distance(points.get(i), points.get(first), points.get(last));
			if (d > max) {
				max = d;
				farthest = i;
			}
		}
		if (farthest > 0) {
			queue.add(new Segment(first, last, farthest, max));
		}
	}

	/**
	 * Distance of p from the segment a-b; from a itself when a and b coincide (round tours).
	 */
	private static double distance(ILatLng p, ILatLng a, ILatLng b) {
		double ax = a.getLongitude(), ay = a.getLatitude();
		double dx = b.getLongitude() - ax, dy = b.getLatitude() - ay;
		double px = p.getLongitude() - ax, py = p.getLatitude() - ay;
		double len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, (px * dx + py * dy) / len));
		return Math.hypot(px - t * dx, py - t * dy);
	}

	private static class Segment implements Comparable<Segment> {
		final int first, last, farthest;
		final double distance;

		Segment(int first, int last, int farthest, double distance) {
			this.first = first;
			this.last = last;
			this.farthest = farthest;
			this.distance = distance;
		}

		@Override
		public int compareTo(Segment other) {
			return Double.compare(other.distance, distance);
		}
	}
}
