/*
 * Plays whole matches end to end: each Tela is a real Visualizacao wired to its own Controle,
 * Servico and Proxy, and its dialogs are answered by the test and recorded instead of shown.
 * Servidor is started once on a daemon thread, and each test drives menus, tiles and the finish
 * button on the Swing event thread. Effects on the other player arrive through the server, so the
 * tests poll for them with esperar. After each test every Tela is disconnected and disposed, and
 * the telas list is cleared.
 */
package sistema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import br.ufsc.inf.leobr.cliente.Proxy;
import br.ufsc.inf.leobr.cliente.Servidor;
import regras.Ficha;
import regras.FichaAmarela;
import regras.Mesa;
import renteria.Jogo;

/**
 * Each job played through the program's own classes, joined as Jogo joins them, with two players
 * on the stand-in server on loopback.
 */
public class JogoTest {

	/**
	 * A player's window whose dialogs are answered and recorded instead of shown.
	 */
	static class Tela extends Visualizacao {
		/**
		 * The test polls this list while dialogs may be answered on another thread, and a
		 * copy-on-write list can be read while an element is being added.
		 */
		final List<String> mensagens = new CopyOnWriteArrayList<String>();
		final Controle controle = new Controle();
		final Servico servico = new Servico();
		final String nome;
		String servidor = "localhost";
		/**
		 * How long a message stays open, as if the player were reading it.
		 */
		volatile long leitura;

		/**
		 * The screen is built disconnected first, then Controle, Servico and this window are
		 * linked to each other in both directions.
		 */
		Tela(String nome) {
			this.nome = nome;
			this.construirTelaDesconectado();
			this.setControle(this.controle);
			this.servico.setControle(this.controle);
			// Two programs would each have their own Proxy.
			this.servico.proxy = new Proxy();
			// Without this listener, nothing the server sends would reach this player's Servico.
			this.servico.proxy.addOuvinte(this.servico);
			this.controle.setVisualizacao(this);
			this.controle.setServico(this.servico);
			// Registered so that fechar cleans it up and iniciaDesconectado can tell Jogo's own
			// window apart from the test windows.
			telas.add(this);
		}

		@Override
		public String mostrarEntrada(String mensagem, String placeholder) {
			// The name prompt gets the player's name, and any other prompt gets the server
			// address.
			return mensagem.equals("Nome") ? this.nome : this.servidor;
		}

		@Override
		public void mostrarMensagem(String mensagem) {
			this.mensagens.add(mensagem);
			try {
				// Blocks the caller for leitura milliseconds, as an open dialog would. The default
				// of 0 returns at once.
				Thread.sleep(this.leitura);
			} catch (InterruptedException e) {
			}
		}
	}

	static final List<Tela> telas = new ArrayList<Tela>();

	@BeforeClass
	public static void iniciarServidor() throws Exception {
		// Servidor.main loops forever, so it runs on its own thread, and as a daemon it does not
		// keep the JVM alive when the tests end.
		Thread servidor = new Thread(() -> {
			try {
				Servidor.main(new String[0]);
			} catch (Exception e) {
				// A server already running here serves the tests as well.
			}
		});
		servidor.setDaemon(true);
		servidor.start();
		// The server thread may not be listening yet, so a throwaway client named "teste" connects
		// and leaves until that succeeds.
		esperar(() -> {
			try {
				Proxy proxy = new Proxy();
				proxy.conectar("localhost", "teste");
				proxy.desconectar();
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@After
	public void fechar() {
		for (Tela tela : telas) {
			try {
				// Errors are ignored, because a Tela that never connected or has already dropped
				// cannot be disconnected.
				tela.servico.proxy.desconectar();
			} catch (Exception e) {
			}
			tela.dispose();
		}
		telas.clear();
	}

	@Test
	public void iniciaDesconectado() throws Exception {
		Jogo.main(new String[0]);
		Visualizacao janela = null;
		// Jogo.main opens its own window. It is the displayable frame that is not a Tela, and if
		// there are several such frames the last one wins.
		for (Frame frame : Frame.getFrames())
			if (frame.isDisplayable() && !telas.contains(frame))
				janela = (Visualizacao) frame;
		assertEquals("Multiplique", janela.getTitle());
		assertTrue(textos(janela).contains("Desconectado"));
		// The flags follow assertMenu's order, so only Conectar is enabled.
		assertMenu(janela, true, false, false, false, false);
		janela.dispose();
	}

	@Test
	public void conectar() throws Exception {
		Tela ana = new Tela("Ana");
		menu(ana, "Conectar");
		assertTrue(textos(ana).contains("Conectado"));
		// Once connected, only Desconectar and Iniciar Partida are enabled.
		assertMenu(ana, false, true, true, false, false);

		Tela bia = new Tela("Bia");
		bia.servidor = "127.0.0.2";
		menu(bia, "Conectar");
		assertEquals(List.of("Erro de conexão"), bia.mensagens);
		assertTrue(textos(bia).contains("Desconectado"));
	}

	@Test
	public void desconectar() throws Exception {
		Tela ana = new Tela("Ana");
		menu(ana, "Conectar");
		menu(ana, "Desconectar");
		assertTrue(textos(ana).contains("Desconectado"));
		assertMenu(ana, true, false, false, false, false);
	}

	@Test
	public void iniciarPartida() throws Exception {
		Tela ana = new Tela("Ana");
		Tela bia = new Tela("Bia");
		menu(ana, "Conectar");
		menu(ana, "Iniciar Partida");
		// Ana is the only player connected, so no opponent is free and the request is refused with
		// this message.
		esperar(() -> ana.mensagens.contains("Não há jogadores livres para iniciar a partida"));

		menu(bia, "Conectar");
		iniciar(ana, bia);
		// The dealt table is shuffled, so its order differs from a table that has not been
		// shuffled.
		assertNotEquals(ordemInicial(), sentencas(ana));
		assertTrue(textos(ana).containsAll(List.of("Ana", "Bia")));
		assertTrue(textos(bia).containsAll(List.of("Ana", "Bia")));
		// The player who started the match moves first, as each side sees it.
		assertTrue(ana.controle.getJogadorAtual() == ana.controle.getJogadorLocal());
		assertTrue(bia.controle.getJogadorAtual() == bia.controle.getJogadorRemoto());
		// During a match, only Reiniciar Partida and Abandonar Partida are enabled.
		assertMenu(ana, false, false, false, true, true);
	}

	@Test
	public void desvirar() throws Exception {
		Tela ana = new Tela("Ana");
		Tela bia = new Tela("Bia");
		conectarEIniciar(ana, bia);

		clicar(ana, 0);
		esperar(() -> bia.controle.getFichas().get(0).getIsDesvirada());
		clicar(ana, 0);
		// With one tile face up, clicking it again is refused with a message, and the finish
		// button stays disabled.
		assertEquals(List.of("Ficha já desvirada"), ana.mensagens);
		assertFalse(botao(ana).isEnabled());

		clicar(ana, 1);
		esperar(() -> bia.controle.getFichas().get(1).getIsDesvirada());
		// The finish button is enabled only once a second tile is face up.
		assertTrue(botao(ana).isEnabled());
		assertTrue(bia.mensagens.isEmpty());
	}

	@Test
	public void selecionar() throws Exception {
		Tela ana = new Tela("Ana");
		Tela bia = new Tela("Bia");
		conectarEIniciar(ana, bia);
		clicar(ana, 0);
		clicar(ana, 1);

		// With two tiles face up, clicking one of them selects it, and the selection reaches Bia
		// as well.
		clicar(ana, 0);
		assertTrue(ana.controle.getFichas().get(0).getIsSelecionada());
		esperar(() -> bia.controle.getFichas().get(0).getIsSelecionada());
		clicar(ana, 2);
		// A face-down tile cannot be selected.
		assertEquals(List.of("Ficha não desvirada"), ana.mensagens);
		assertFalse(ana.controle.getFichas().get(2).getIsSelecionada());
	}

	@Test
	public void finalizarJogada() throws Exception {
		Tela ana = new Tela("Ana");
		Tela bia = new Tela("Bia");
		conectarEIniciar(ana, bia);
		// Both tables were dealt in the same order, so the pair's positions on Ana's table name
		// the same tiles for Bia.
		int[] par = par(ana);
		desvirarESelecionar(ana, par);
		finalizar(ana);
		// Bia's name is highlighted only after the turn has reached her side.
		esperar(() -> vez(bia).contains("Bia"));
		for (int posicao : par)
			assertTrue(bia.controle.getFichas().get(posicao).getIsRemovida());
		// Each tile of the pair is worth one point, so removing the two gives 2, and both sides
		// show the same score.
		assertEquals(2, ana.controle.getJogadorLocal().getPontos());
		assertEquals(2, bia.controle.getJogadorRemoto().getPontos());

		// One tile alone pairs with nothing: the selection is cleared and Bia keeps the turn.
		int sozinha = fechada(bia);
		desvirarESelecionar(bia, sozinha);
		finalizar(bia);
		assertFalse(bia.controle.getFichas().get(sozinha).getIsSelecionada());
		assertTrue(bia.controle.getJogadorAtual() == bia.controle.getJogadorLocal());

		// An empty selection passes the turn with no points.
		finalizar(bia);
		esperar(() -> ana.controle.getJogadorAtual() == ana.controle.getJogadorLocal());
		assertEquals(0, ana.controle.getJogadorRemoto().getPontos());
		assertFalse(ana.controle.getFichas().get(sozinha).getIsRemovida());
	}

	@Test
	public void fimDePartida() throws Exception {
		Tela ana = new Tela("Ana");
		Tela bia = new Tela("Bia");
		conectarEIniciar(ana, bia);
		int[] par = par(ana);
		// Only the pair is left on both tables.
		for (Tela tela : List.of(ana, bia))
			for (int i = 0; i < 35; i++)
				tela.controle.getFichas().get(i).setIsRemovida(i != par[0] && i != par[1]);

		desvirarESelecionar(ana, par);
		// Bia closes her result first, while Ana's is still open.
		bia.leitura = 100;
		ana.leitura = 500;
		finalizar(ana);
		// esperar's 10 seconds easily cover Ana's 500 ms dialog, so this waits until both players
		// are back at Conectado.
		esperar(() -> textos(ana).contains("Conectado") && textos(bia).contains("Conectado"));
		assertEquals(List.of("Voce venceu"), ana.mensagens);
		assertEquals(List.of("Voce perdeu"), bia.mensagens);
	}

	@Test
	public void reiniciarPartida() throws Exception {
		Tela ana = new Tela("Ana");
		Tela bia = new Tela("Bia");
		conectarEIniciar(ana, bia);
		// Left face up, so the screen of the new table is told from the old one.
		clicar(ana, 0);

		menu(bia, "Reiniciar Partida");
		// Both sides announce a result before the new table is dealt.
		esperar(() -> !ana.mensagens.isEmpty() && !bia.mensagens.isEmpty());
		List<String> inicial = ordemInicial();
		// Waits until Ana's screen shows the new shuffled table, the same as Bia's, fully drawn
		// with the button and four texts.
		esperar(() -> !sentencas(ana).equals(inicial) && sentencas(ana).equals(sentencas(bia))
				&& botao(ana) != null && textos(ana).size() == 4);
		// The player who asked for the restart loses the old match.
		assertEquals(List.of("Você perdeu"), bia.mensagens);
		assertEquals(List.of("Você venceu"), ana.mensagens);
		// None of the new table's tiles are face up, although Ana's tile 0 was face up on the old
		// one.
		assertFalse(ana.controle.getFichas().stream().anyMatch(Ficha::getIsDesvirada));

		// Ana moves first in the new match: her click reaches Bia, who sees the remote player to
		// move.
		clicar(ana, 0);
		esperar(() -> bia.controle.getFichas().get(0).getIsDesvirada());
		assertTrue(bia.controle.getJogadorAtual() == bia.controle.getJogadorRemoto());
	}

	@Test
	public void abandonarPartida() throws Exception {
		Tela ana = new Tela("Ana");
		Tela bia = new Tela("Bia");
		conectarEIniciar(ana, bia);

		// Abandoning counts as a loss for the player who leaves and a win for the other, and both
		// go back to Conectado.
		menu(ana, "Abandonar Partida");
		esperar(() -> textos(bia).contains("Conectado"));
		assertTrue(textos(ana).contains("Conectado"));
		assertEquals(List.of("Você perdeu"), ana.mensagens);
		assertEquals(List.of("Você venceu"), bia.mensagens);

		// The next match, started by the other player, is hers alone to start.
		iniciar(bia, ana);
		assertTrue(ana.controle.getJogadorAtual() == ana.controle.getJogadorRemoto());
		clicar(bia, 0);
		esperar(() -> ana.controle.getFichas().get(0).getIsDesvirada());
	}

	@Test
	public void cliqueAguardandoNaoMuda() throws Exception {
		Tela ana = new Tela("Ana");
		Tela bia = new Tela("Bia");
		conectarEIniciar(ana, bia);

		// Bia clicks while it is Ana's turn. Ana's later click, once it has reached Bia, plus 300
		// ms, gives any effect of Bia's click time to show.
		clicar(bia, 0);
		clicar(ana, 1);
		esperar(() -> bia.controle.getFichas().get(1).getIsDesvirada());
		Thread.sleep(300);
		for (Tela tela : List.of(ana, bia)) {
			assertFalse(tela.controle.getFichas().get(0).getIsDesvirada());
			// A click made while waiting is ignored without a message.
			assertTrue(tela.mensagens.isEmpty());
		}
	}

	private static void conectarEIniciar(Tela quem, Tela outro) throws Exception {
		menu(quem, "Conectar");
		menu(outro, "Conectar");
		iniciar(quem, outro);
	}

	/**
	 * Waits until both tables are dealt, then checks that they are in the same order.
	 */
	private static void iniciar(Tela quem, Tela outro) throws Exception {
		menu(quem, "Iniciar Partida");
		esperar(() -> botao(quem) != null && botao(outro) != null);
		// Equal order on both sides lets the tests use one index for the same tile on both tables.
		assertEquals(sentencas(quem), sentencas(outro));
	}

	private static void menu(Visualizacao janela, String texto) throws Exception {
		// invokeAndWait returns only after the click's listeners have run, so local effects can be
		// checked at once, while remote ones still need esperar.
		SwingUtilities.invokeAndWait(() -> item(janela, texto).doClick());
	}

	private static void clicar(Tela tela, int posicao) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The tiles are the first components, added column by column.
			Component ficha = tela.getContentPane().getComponent(posicao % 7 * 5 + posicao / 7);
			// A single click of button 1, sent straight to the tile's listeners.
			ficha.dispatchEvent(new MouseEvent(ficha, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		});
	}

	/**
	 * The first pass turns each tile up, and the second clicks each again to select it.
	 */
	private static void desvirarESelecionar(Tela tela, int... posicoes) throws Exception {
		for (int posicao : posicoes)
			clicar(tela, posicao);
		for (int posicao : posicoes)
			clicar(tela, posicao);
	}

	private static void finalizar(Tela tela) throws Exception {
		SwingUtilities.invokeAndWait(() -> botao(tela).doClick());
	}

	private static JMenuItem item(Visualizacao janela, String texto) {
		// Only the first menu is searched, and a missing item fails the test with its text.
		JMenu menu = janela.getJMenuBar().getMenu(0);
		for (int i = 0; i < menu.getItemCount(); i++)
			if (menu.getItem(i).getText().equals(texto))
				return menu.getItem(i);
		throw new AssertionError(texto);
	}

	private static void assertMenu(Visualizacao janela, boolean... ativos) {
		String[] itens = { "Conectar", "Desconectar", "Iniciar Partida", "Reiniciar Partida", "Abandonar Partida" };
		for (int i = 0; i < itens.length; i++)
			assertEquals(itens[i], ativos[i], item(janela, itens[i]).isEnabled());
	}

	private static JButton botao(Tela tela) {
		for (Component componente : tela.getContentPane().getComponents())
			if (componente instanceof JButton)
				return (JButton) componente;
		// There is no button until a match screen is drawn, so iniciar and reiniciarPartida wait
		// for one.
		return null;
	}

	/**
	 * The texts highlighted as the current player's, once the screen is fully drawn.
	 */
	private static List<String> vez(Tela tela) {
		List<String> textos = new ArrayList<String>();
		// Stays empty until the button exists, then collects the green text panes inside panels.
		if (botao(tela) != null)
			for (Component placar : tela.getContentPane().getComponents())
				if (placar instanceof JPanel)
					for (Component texto : ((JPanel) placar).getComponents())
						if (texto instanceof JTextPane && texto.getBackground().equals(Color.green))
							textos.add(((JTextPane) texto).getText());
		return textos;
	}

	private static List<String> textos(Container container) {
		List<String> textos = new ArrayList<String>();
		// Walks nested containers at any depth, collecting the text of every text pane.
		for (Component componente : container.getComponents()) {
			if (componente instanceof JTextPane)
				textos.add(((JTextPane) componente).getText());
			else if (componente instanceof Container)
				textos.addAll(textos((Container) componente));
		}
		return textos;
	}

	private static List<String> sentencas(Tela tela) {
		return tela.controle.getFichas().stream().map(Ficha::getSentenca).toList();
	}

	/**
	 * The order of a table before it is shuffled.
	 */
	private static List<String> ordemInicial() {
		Mesa mesa = new Mesa();
		mesa.iniciar();
		return mesa.getFichas().stream().map(Ficha::getSentenca).toList();
	}

	/**
	 * A yellow tile and a red one that fits it.
	 */
	private static int[] par(Tela tela) {
		List<Ficha> fichas = tela.controle.getFichas();
		// Scans every yellow tile against every tile in index order, and returns the first fitting
		// pair.
		for (int amarela = 0; amarela < 35; amarela++)
			for (int vermelha = 0; vermelha < 35; vermelha++)
				if (fichas.get(amarela) instanceof FichaAmarela && fichas.get(amarela).evaluate(fichas.get(vermelha)))
					return new int[] { amarela, vermelha };
		throw new AssertionError();
	}

	/**
	 * The loop has no bound, so if every tile is up or removed, get throws when it runs past the
	 * end of the list.
	 */
	private static int fechada(Tela tela) {
		for (int i = 0;; i++)
			if (!tela.controle.getFichas().get(i).getIsDesvirada() && !tela.controle.getFichas().get(i).getIsRemovida())
				return i;
	}

	private static void esperar(BooleanSupplier condicao) throws InterruptedException {
		// Polls every 20 ms for up to 10 seconds, and fails with "tempo esgotado" once the time
		// runs out.
		long fim = System.currentTimeMillis() + 10000;
		while (!condicao.getAsBoolean()) {
			assertTrue("tempo esgotado", System.currentTimeMillis() < fim);
			Thread.sleep(20);
		}
	}
}
