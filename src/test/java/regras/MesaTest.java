/*
 * Exercises Mesa's rules without any window or network, on a table freshly dealt by iniciar with
 * the local player to move, as set up before each test. The tests check that tiles pair
 * symmetrically and only across colours, and that zero is handled as a factor, a multiple and a
 * divisor. They also check that passar scores and removes a fitting selection and hands the turn
 * over, that a tie has no winner, and that iniciar resets points, flags and the 35 tiles.
 */
package regras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class MesaTest {

	private Mesa mesa;
	private List<Ficha> fichas;

	@Before
	public void iniciar() {
		this.mesa = new Mesa();
		this.mesa.iniciar();
		// Without this the turn would not be the local player's, and
		// passarRemoveUmaAmarelaComDuasVermelhas relies on the points going to the local player
		// and the turn then moving to the remote one.
		this.mesa.setJogadorAtualLocal();
		this.fichas = this.mesa.getFichas();
	}

	/**
	 * Tiles are found by the text they show, with its lines joined by newlines, so the tests do
	 * not depend on the order of the deal. A missing text fails the test with that text rather
	 * than with an index error.
	 */
	private int posicao(String sentenca) {
		for (int i = 0; i < this.fichas.size(); i++)
			if (this.fichas.get(i).getSentenca().equals(sentenca))
				return i;
		throw new AssertionError(sentenca);
	}

	@Test
	public void soAmarelaEVermelhaCombinam() {
		// Every pair of the table, the red 0 among them, evaluates the same from either side.
		for (Ficha ficha : this.fichas)
			for (Ficha outra : this.fichas) {
				// Checks every ordered pair, 35 × 35 = 1225 of them, so no tile fits another in
				// one direction only.
				assertEquals(ficha.evaluate(outra), outra.evaluate(ficha));
				// Two tiles of the same colour never fit, whichever two they are.
				if (ficha.getCor().equals(outra.getCor()))
					assertFalse(ficha.evaluate(outra));
			}

		Ficha doisEFator = this.fichas.get(posicao("2\né fator de\n___"));
		// 4 = 2 × 2, so 2 is a factor of 4, but no whole number times 2 gives 5.
		assertTrue(doisEFator.evaluate(this.fichas.get(posicao("4"))));
		assertFalse(doisEFator.evaluate(this.fichas.get(posicao("5"))));
	}

	@Test
	public void zeroEMultiploDeTodosEFatorDeNenhum() {
		Ficha zero = this.fichas.get(posicao("0"));
		// 0 is not a factor of 6 or 27, since 0 times anything is 0.
		assertFalse(this.fichas.get(posicao("___\né fator de\n6")).evaluate(zero));
		assertFalse(this.fichas.get(posicao("___\né fator de\n27")).evaluate(zero));
		// 0 = 10 × 0, so 0 is a multiple of 10, and for the same reason 5 divides 0.
		assertTrue(this.fichas.get(posicao("___\né multiplo de\n10")).evaluate(zero));
		assertTrue(this.fichas.get(posicao("5\ndivide\n___")).evaluate(zero));

		Ficha multiploDeZero = this.fichas.get(posicao("___\né multiplo de\n0"));
		assertTrue(multiploDeZero.evaluate(zero));
		// 0 × k is always 0, so only 0 is a multiple of 0.
		assertFalse(multiploDeZero.evaluate(this.fichas.get(posicao("5"))));
	}

	@Test
	public void passarRemoveUmaAmarelaComDuasVermelhas() {
		// One yellow tile and two reds that both fit it, since 4 = 2 × 2 and 6 = 2 × 3.
		int[] selecao = { posicao("2\né fator de\n___"), posicao("4"), posicao("6") };
		for (int posicao : selecao) {
			// Each tile is turned up before it is selected.
			this.mesa.desvirar(posicao);
			this.mesa.selecionar(posicao);
		}

		assertTrue(this.mesa.passar());
		for (int posicao : selecao)
			assertTrue(this.fichas.get(posicao).getIsRemovida());
		// One point per removed tile, so three tiles give 3.
		assertEquals(3, this.mesa.getJogadorLocal().getPontos());
		assertTrue(this.mesa.getJogadorAtual() == this.mesa.getJogadorRemoto());
		// Other tiles remain on the table, so the match goes on.
		assertFalse(this.mesa.verificarFim());
	}

	@Test
	public void empateNaoTemVencedor() {
		// At the start both players have 0 points, and a tie names no winner.
		assertFalse(this.mesa.isLocalVencedor());
		assertFalse(this.mesa.isRemotoVencedor());

		this.mesa.getJogadorRemoto().setPontos(1);
		assertFalse(this.mesa.isLocalVencedor());
		assertTrue(this.mesa.isRemotoVencedor());
	}

	@Test
	public void novaPartidaComecaDoZero() {
		this.mesa.getJogadorLocal().setPontos(4);
		this.mesa.setIniciouLocal(true);
		this.mesa.setReiniciouLocal(true);

		// Jogador.iniciar sets the points back to 0, which this assertion checks through Mesa.
		this.mesa.iniciar();
		assertEquals(0, this.mesa.getJogadorLocal().getPontos());
		assertFalse(this.mesa.getIniciouLocal());
		assertFalse(this.mesa.getReiniciouLocal());
		assertEquals(35, this.mesa.getFichas().size());
	}
}
