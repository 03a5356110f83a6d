/*
 * Yellow card that pairs only with red cards: its integer test runs on the red card's text parsed
 * as an int, so red 4 passes n % 2 == 0.
 */
package regras;

import java.awt.Color;
import java.util.function.Function;

public class FichaAmarela extends Ficha {
	public FichaAmarela(String sentenca, Function<Integer, Boolean> evaluation) {
		super(Color.YELLOW, sentenca);
		this.setEvaluation(
			ficha -> ficha instanceof FichaVermelha?
				evaluation.apply( Integer.parseInt( ficha.getSentenca() ) ) :
				false
		);
	}

	public void addPossivelPar(FichaVermelha ficha) {
		super.addPossivelPar(ficha);
	}
}
