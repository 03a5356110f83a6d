/*
 * Holds one match: two players, whose turn it is, turn flags and the card list. iniciar resets
 * flags and players and builds 35 cards in a fixed order. embaralhar then reorders them from a
 * seed, and desvirar, selecionar and passar address cards by their index in that list. passar
 * scores and removes a valid selected group and hands the turn over, and verificarFim reports
 * whether any remaining pair still matches. fichas is null until iniciar runs.
 */
package regras;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Mesa {

	private Jogador jogadorLocal;
	private Jogador jogadorRemoto;
	/**
	 * Always one of the two player objects, null until a setJogadorAtual method runs; passar
	 * switches it to the other player.
	 */
	private Jogador jogadorAtual;

	private boolean iniciouLocal;
	private boolean reiniciouLocal;
	private boolean isFichaDesvirada;
	/**
	 * Set by the first card turned after iniciar; every later turn sets isFichaDesvirada instead.
	 */
	private boolean isFichaExtraDesvirada;

	private boolean isPartidaEmAndamento;

	private ArrayList<Ficha> fichas;

	public Mesa() {
		this.jogadorLocal = new Jogador();
		this.jogadorRemoto = new Jogador();
	}

	public void setNomeJogadorLocal( String nome ) {
		this.jogadorLocal.setNome( nome );
	}

	public void setNomeJogadorRemoto( String nome ) {
		this.jogadorRemoto.setNome( nome );
	}

	public void setJogadorAtualLocal() {
		this.jogadorAtual = this.jogadorLocal;
	}

	public void setJogadorAtualRemoto() {
		this.jogadorAtual = this.jogadorRemoto;
	}

	public Jogador getJogadorLocal() {
		return this.jogadorLocal;
	}

	public Jogador getJogadorRemoto() {
		return this.jogadorRemoto;
	}

	public Jogador getJogadorAtual() {
		return this.jogadorAtual;
	}

	public void setIniciouLocal(boolean value) {
		this.iniciouLocal = value;
	}

	public boolean getIniciouLocal() {
		return this.iniciouLocal;
	}

	public void setReiniciouLocal(boolean value) {
		this.reiniciouLocal = value;
	}

	public boolean getReiniciouLocal() {
		return this.reiniciouLocal;
	}

	public void setIsFichaExtraDesvirada(boolean value) {
		this.isFichaExtraDesvirada = value;
	}

	public boolean getIsFichaExtraDesvirada() {
		return this.isFichaExtraDesvirada;
	}

	public void setIsFichaDesvirada(boolean value) {
		this.isFichaDesvirada = value;
	}

	public boolean getIsFichaDesvirada() {
		return this.isFichaDesvirada;
	}

	public void setIsPartidaEmAndamento(boolean value) {
		this.isPartidaEmAndamento = value;
	}

	public boolean getIsPartidaEmAndamento() {
		return this.isPartidaEmAndamento;
	}

	/**
	 * Clears the extra flag so the first desvirar of the new match sets it again; isFichaDesvirada
	 * is left as it was.
	 */
	public void iniciar() {
		this.setIsFichaExtraDesvirada(false);
		this.setIsPartidaEmAndamento(true);
		this.setIniciouLocal(false);
		this.setReiniciouLocal(false);

		this.jogadorLocal.iniciar();
		this.jogadorRemoto.iniciar();

		this.criarFichas();
	}

	public void finalizar() {
		this.setIsPartidaEmAndamento(false);
	}

	/**
	 * Adds 16 yellow statements, then 19 red numbers. Tests that compute k % n check n != 0 first,
	 * since integer modulo by zero throws ArithmeticException: for "___ é fator de 6", n = 3 gives
	 * true and n = 0 gives false.
	 */
	private void criarFichas() {
		this.fichas = new ArrayList<Ficha>();

		this.fichas.add(new FichaAmarela("2\né fator de\n___",                           n -> n == 0 || n % 2 == 0));
		this.fichas.add(new FichaAmarela("15\né fator de\n___",                          n -> n == 0 || n % 15 == 0));
		this.fichas.add(new FichaAmarela("___\né fator de\n6",                          n -> n != 0 && 6 % n == 0));
		this.fichas.add(new FichaAmarela("___\né fator de\n27",                         n -> n != 0 && 27 % n == 0));
		this.fichas.add(new FichaAmarela("___\né multiplo de\n0",                       n -> n == 0));
		this.fichas.add(new FichaAmarela("___\né multiplo de\n10",                      n -> n == 0 || n % 10 == 0));
		this.fichas.add(new FichaAmarela("___\né divisor de\n1",                        n -> n != 0 && 1 % n == 0));
		this.fichas.add(new FichaAmarela("___\né divisor de\n20",                       n -> n != 0 && 20 % n == 0));
		this.fichas.add(new FichaAmarela("___\né divisível por\n9",                     n -> n == 0 || n % 9 == 0));
		this.fichas.add(new FichaAmarela("___\né divisível por\n4",                     n -> n == 0 || n % 4 == 0));
		this.fichas.add(new FichaAmarela("3\ndivide\n___",                              n -> n == 0 || n % 3 == 0));
		this.fichas.add(new FichaAmarela("5\ndivide\n___",                              n -> n == 0 || n % 5 == 0));
		this.fichas.add(new FichaAmarela("___\ndivide\n10",                             n -> n != 0 && 10 % n == 0));
		this.fichas.add(new FichaAmarela("___\ndivide\n18",                             n -> n != 0 && 18 % n == 0));
		this.fichas.add(new FichaAmarela("16\nnão divide\n___",                         n -> n != 0 && n % 16 != 0));
		this.fichas.add(new FichaAmarela("7\nnão divide\n___",                          n -> n != 0 && n % 7 != 0));

		this.fichas.add(new FichaVermelha( 0));
		this.fichas.add(new FichaVermelha( 1));
		this.fichas.add(new FichaVermelha( 2));
		this.fichas.add(new FichaVermelha( 3));
		this.fichas.add(new FichaVermelha( 4));
		this.fichas.add(new FichaVermelha( 5));
		this.fichas.add(new FichaVermelha( 6));
		this.fichas.add(new FichaVermelha( 8));
		this.fichas.add(new FichaVermelha( 9));
		this.fichas.add(new FichaVermelha(10));
		this.fichas.add(new FichaVermelha(12));
		this.fichas.add(new FichaVermelha(14));
		this.fichas.add(new FichaVermelha(15));
		this.fichas.add(new FichaVermelha(18));
		this.fichas.add(new FichaVermelha(20));
		this.fichas.add(new FichaVermelha(22));
		this.fichas.add(new FichaVermelha(25));
		this.fichas.add(new FichaVermelha(27));
		this.fichas.add(new FichaVermelha(30));
	}

	/**
	 * A Random built from the same seed yields the same shuffle, so tables built by iniciar and
	 * shuffled with one seed hold the same card at each index.
	 */
	public void embaralhar(int sementeAleatorio) {
		Collections.shuffle(this.fichas, new Random(sementeAleatorio));
	}

	/**
	 * Returns false and changes nothing if the card is already face up; otherwise it sets the
	 * extra flag when clear, else isFichaDesvirada, which passar resets.
	 */
	public boolean desvirar(int posicao) {
		if (!this.fichas.get(posicao).getIsDesvirada()) {
			this.fichas.get(posicao).setIsDesvirada(true);

			if (!this.getIsFichaExtraDesvirada())
				this.setIsFichaExtraDesvirada(true);
			else
				this.setIsFichaDesvirada(true);

			return true;
		}

		return false;
	}

	/**
	 * Only face-up cards can be marked; selecting an already selected card returns true again.
	 */
	public boolean selecionar(int posicao) {
		if (this.fichas.get(posicao).getIsDesvirada()) {
			this.fichas.get(posicao).setIsSelecionada(true);
			return true;
		}

		return false;
	}

	/**
	 * Every selected card must pair with some selected card; the first one without a pair clears
	 * all selections and returns false, leaving the score and turn unchanged. Example: yellow "2 é
	 * fator de ___" with red 4 pair (4 % 2 == 0), so both are removed, the player gains 2 points
	 * and the turn passes. With nothing selected, the turn passes for 0 points.
	 */
	public boolean passar() {
		ArrayList<Ficha> fichasSelecionadas = new ArrayList<Ficha>();

		for (Ficha ficha : this.fichas) {
			if (ficha.getIsSelecionada())
				fichasSelecionadas.add(ficha);
		}

		if (fichasSelecionadas.size() > 0) {
			for (Ficha ficha : fichasSelecionadas) {
				boolean temPar = false;

				// A card is also compared with itself, but no card accepts its own color, so a
				// lone card never pairs.
				for (Ficha fichaComparada : fichasSelecionadas) {
					if (ficha.evaluate(fichaComparada)) {
						temPar = true;
						break;
					}
				}

				if (!temPar) {
					for (Ficha fichaSelecionada : fichasSelecionadas)
						fichaSelecionada.setIsSelecionada(false);

					return false;
				}
			}
		}

		for (Ficha ficha : fichasSelecionadas) {
			ficha.setIsDesvirada(false);
			ficha.setIsSelecionada(false);
			ficha.setIsRemovida(true);
		}

		// jogadorAtual must already be set, since it is dereferenced here.
		this.jogadorAtual.setPontos(this.jogadorAtual.getPontos() + fichasSelecionadas.size());
		this.jogadorAtual = (this.jogadorAtual == this.jogadorLocal) ? this.jogadorRemoto : this.jogadorLocal;
		this.setIsFichaDesvirada(false);

		return true;
	}

	/**
	 * Looks at every card not yet removed, whether face up or not, and returns false at the first
	 * yellow and red pair that matches; red 0 with "___ é multiplo de 0" keeps the match going. An
	 * empty table returns true.
	 */
	public boolean verificarFim() {
		ArrayList<Ficha> fichasNaMesa = new ArrayList<Ficha>();

		for (Ficha ficha : this.fichas) {
			if (!ficha.getIsRemovida())
				fichasNaMesa.add(ficha);
		}

		for (Ficha ficha : fichasNaMesa) {
			for (Ficha fichaComparada : fichasNaMesa) {
				if (ficha.evaluate(fichaComparada))
					return false;
			}
		}

		return true;
	}

	/**
	 * Needs strictly more points, so a tie makes both this and isRemotoVencedor false.
	 */
	public boolean isLocalVencedor() {
		if (this.jogadorLocal.getPontos() > this.jogadorRemoto.getPontos()) {
			return true;
		}

		return false;
	}

	public boolean isRemotoVencedor() {
		if (this.jogadorLocal.getPontos() < this.jogadorRemoto.getPontos()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<Ficha> getFichas() {
		return this.fichas;
	}
}
