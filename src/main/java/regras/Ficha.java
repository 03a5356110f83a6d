/*
 * Card with a color, a text and face-up, selected and removed flags, plus a predicate telling
 * whether another card pairs with it. Subclasses install that predicate in their constructors
 * through setEvaluation. possiveisPares is only ever appended to, by addPossivelPar.
 */
package regras;

import java.awt.Color;
import java.util.ArrayList;
import java.util.function.Function;

public class Ficha {

	private Color cor;
	private String sentenca;
	private Function<Ficha, Boolean> evaluation;
	private boolean isDesvirada;
	private boolean isSelecionada;
	private boolean isRemovida;
	private ArrayList<Ficha> possiveisPares = new ArrayList<Ficha>();

	public Ficha(Color cor, String sentenca) {
		this.cor = cor;
		this.sentenca = sentenca;
	}

	public Color getCor() {
		return this.cor;
	}

	public String getSentenca() {
		return this.sentenca;
	}

	protected void setEvaluation(Function<Ficha, Boolean> evaluation) {
		this.evaluation = evaluation;
	}

	public void setIsDesvirada(boolean isDesvirada) {
		this.isDesvirada = isDesvirada;
	}

	public boolean getIsDesvirada() {
		return this.isDesvirada;
	}

	public void setIsSelecionada(boolean isSelecionada) {
		this.isSelecionada = isSelecionada;
	}

	public boolean getIsSelecionada() {
		return this.isSelecionada;
	}

	public void setIsRemovida(boolean isRemovida) {
		this.isRemovida = isRemovida;
	}

	public boolean getIsRemovida() {
		return this.isRemovida;
	}

	protected void addPossivelPar(Ficha ficha) {
		this.possiveisPares.add(ficha);
	}

	/**
	 * Needs setEvaluation to have run first; both subclasses call it in their constructors, so
	 * yellow and red cards are always ready here.
	 */
	public boolean evaluate(Ficha ficha) {
		return this.evaluation.apply(ficha);
	}
}
