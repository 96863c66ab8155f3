/* Stand-in for the host graphics library's base of scales: a range of values [min, max] shown as
   numberOfSteps labelled ticks (stepSize long) with numberOfSubSteps sub-ticks (subStepSize long)
   between two of them; labels use a java.text.DecimalFormat pattern. Drawn in the foreground. */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.io.IlvInputStream;
import ilog.views.io.IlvOutputStream;
import ilog.views.io.IlvReadFileException;

import java.awt.Font;
import java.io.IOException;
import java.text.DecimalFormat;

public abstract class IlvScale extends IlvGraphic {
	private String format;
	private float min;
	private float max;
	private int numberOfSteps;
	private int numberOfSubSteps;
	private int stepSize;
	private int subStepSize;
	private Font font = new Font("Dialog", Font.PLAIN, 10);

	protected IlvScale(String format, float min, float max, int numberOfSteps, int numberOfSubSteps,
			int stepSize, int subStepSize) {
		this.format = format;
		this.min = min;
		this.max = max;
		this.numberOfSteps = numberOfSteps;
		this.numberOfSubSteps = numberOfSubSteps;
		this.stepSize = stepSize;
		this.subStepSize = subStepSize;
	}

	protected IlvScale(IlvScale source) {
		super(source);
		format = source.format;
		min = source.min;
		max = source.max;
		numberOfSteps = source.numberOfSteps;
		numberOfSubSteps = source.numberOfSubSteps;
		stepSize = source.stepSize;
		subStepSize = source.subStepSize;
		font = source.font;
	}

	protected IlvScale(IlvInputStream stream) throws IlvReadFileException {
		super(stream);
		format = stream.readString("format");
		min = stream.readFloat("min");
		max = stream.readFloat("max");
		numberOfSteps = stream.readInt("numberOfSteps");
		numberOfSubSteps = stream.readInt("numberOfSubSteps");
		stepSize = stream.readInt("stepSize");
		subStepSize = stream.readInt("subStepSize");
		font = stream.readFont("font");
	}

	public void write(IlvOutputStream stream) throws IOException {
		super.write(stream);
		stream.write("format", format);
		stream.write("min", min);
		stream.write("max", max);
		stream.write("numberOfSteps", numberOfSteps);
		stream.write("numberOfSubSteps", numberOfSubSteps);
		stream.write("stepSize", stepSize);
		stream.write("subStepSize", subStepSize);
		stream.write("font", font);
	}

	public float getMin() {
		return min;
	}

	public void setMin(float min) {
		this.min = min;
	}

	public float getMax() {
		return max;
	}

	public void setMax(float max) {
		this.max = max;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getNumberOfSteps() {
		return numberOfSteps;
	}

	public void setNumberOfSteps(int n) {
		numberOfSteps = n;
	}

	public int getNumberOfSubSteps() {
		return numberOfSubSteps;
	}

	public void setNumberOfSubSteps(int n) {
		numberOfSubSteps = n;
	}

	public int getStepSize() {
		return stepSize;
	}

	public int getSubStepSize() {
		return subStepSize;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/** The label of step i (0 .. numberOfSteps - 1). */
	protected String getLabel(int i) {
		float v = numberOfSteps <= 1 ? min : min + i * (max - min) / (numberOfSteps - 1);
		try {
			return new DecimalFormat(format == null ? "0.##" : format).format(v);
		} catch (IllegalArgumentException e) {
			return String.valueOf(v);
		}
	}

	/** Fraction of the scale (0 .. 1) of each tick, steps and sub-steps; steps flagged in major. */
	protected float[] tickFractions(boolean[][] major) {
		int steps = Math.max(numberOfSteps, 1);
		int subs = Math.max(numberOfSubSteps, 0);
		int n = steps <= 1 ? 1 : (steps - 1) * (subs + 1) + 1;
		float[] f = new float[n];
		major[0] = new boolean[n];
		for (int i = 0; i < n; i++) {
			f[i] = n == 1 ? 0 : (float) i / (n - 1);
			major[0][i] = i % (subs + 1) == 0;
		}
		return f;
	}
}
