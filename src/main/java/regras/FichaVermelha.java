/*
 * Red card showing its number; it pairs only with yellow cards by asking the yellow card's own
 * test, so both directions agree.
 */
package regras;

import java.awt.Color;

public class FichaVermelha extends Ficha {
	public FichaVermelha(int sentenca) {
		super(Color.RED, Integer.toString(sentenca));
		this.setEvaluation(
			ficha -> ficha instanceof FichaAmarela?
				ficha.evaluate(this) :
				false
		);
	}

	public void addPossivelPar(FichaAmarela ficha) {
		super.addPossivelPar(ficha);
	}
}
