/*
 * Draws the game window with absolute positioning and rebuilds it from nothing on every state
 * change: each construirTela method clears the content pane, installs a new menu with the allowed
 * items enabled, and during a match draws the 7 by 5 tile grid, both scoreboards and the end-turn
 * button. The screen chosen decides what a tile click does, through a function that turns a tile
 * position into an Interacao handed to Controle.interagir; the button sends InteracaoPassar. Menu
 * actions call Controle and set its start, restart and running flags around each request. No menu
 * exists until a construirTela method runs, so setControle has to come before the first of those.
 */
package sistema;

import interacao.Interacao;
import interacao.InteracaoAguardar;
import interacao.InteracaoDesvirar;
import interacao.InteracaoPassar;
import interacao.InteracaoSelecionar;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import regras.Ficha;
import regras.Jogador;

public class Visualizacao extends JFrame implements Serializable {

	/**
	 * The grid is 7 columns by 5 rows, giving positions 0 to 34.
	 */
	static final int QUANTIDADE_PECAS_X = 7;
	static final int QUANTIDADE_PECAS_Y = 5;
	static final int LARGURA_PECA = 90;
	static final int ALTURA_PECA = 90;
	static final int MARGEM_X = 20;
	static final int MARGEM_Y = 20;
	static final int ESPACAMENTO_X = 10;
	static final int ESPACAMENTO_Y = 10;
	static final int ALTURA_BARRA = 50;
	static final int LARGURA_PLACAR = 150;
	static final int ALTURA_PLACAR_NUMERO = 75;
	static final int ALTURA_PLACAR_NOME = 35;

	/**
	 * Added into the window height by getAlturaTela; nothing here assigns it, so it adds 0.
	 */
	int alturaMenu;

	private Controle controle;

	public Visualizacao() {
		super("Multiplique");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		desenharFrame();
	}

	public void setControle(Controle controle) {
		this.controle = controle;
	}

	private void acaoConectar() {
		// JOptionPane returns null when the dialog is cancelled, and that value goes to conectar
		// unchanged.
		String nome = mostrarEntrada("Nome", "Jogador 1");
		String servidor = mostrarEntrada("Servidor", "localhost");
		boolean conectou = this.controle.conectar(nome, servidor);
		if (conectou)
			construirTelaConectado();
		else
			mostrarMensagem("Erro de conexão");
	}

	private void acaoDesconectar() {
		boolean desconectou = this.controle.desconectar();
		if (desconectou)
			construirTelaDesconectado();
		else
			mostrarMensagem("Erro de desconexão");
	}

	private void acaoIniciar() {
		// Marks this side as the starter before the request goes out, since the server's answer
		// may arrive first, and clears it when the request fails. executarIniciar uses the flag to
		// decide who plays first and who shuffles.
		this.controle.setIniciouLocal(true);
		boolean iniciou = this.controle.iniciar();
		if (!iniciou) {
			this.controle.setIniciouLocal(false);
			mostrarMensagem("Erro de início");
		}
	}

	private void acaoReiniciar() {
		// Same pattern as acaoIniciar: the flag tells executarIniciar which side asked for the
		// restart, and is undone if the request fails.
		this.controle.setReiniciouLocal(true);
		boolean iniciou = this.controle.reiniciar();
		if (!iniciou) {
			this.controle.setReiniciouLocal(false);
			mostrarMensagem("Erro de reinício");
		}
	}

	private void acaoAbandonar() {
		// Cleared before abandoning so a later abandonado call on this side shows no victory;
		// restored if the request fails.
		this.controle.setIsPartidaEmAndamento(false);
		boolean abandonou = this.controle.abandonar();
		if (abandonou) {
			mostrarMensagem("Você perdeu");
			construirTelaConectado();
		} else {
			this.controle.setIsPartidaEmAndamento(true);
			mostrarMensagem("Erro de abandono");
		}
	}

	/**
	 * These three build the interaction a tile click sends on the waiting, flipping and selecting
	 * screens.
	 */
	private InteracaoAguardar acaoAguardar(int posicao) {
		return new InteracaoAguardar(posicao);
	}

	private InteracaoDesvirar acaoDesvirar(int posicao) {
		return new InteracaoDesvirar(posicao);
	}

	private InteracaoSelecionar acaoSelecionar(int posicao) {
		return new InteracaoSelecionar(posicao);
	}

	public void construirTelaDesconectado() {
		// Everything is removed and redrawn, so no component survives from one screen to the next.
		this.getContentPane().removeAll();

		// Menu flags in order: conectar, desconectar, iniciar, reiniciar, abandonar. Disconnected
		// allows only Conectar.
		desenharMenu(true, false, false, false, false);

		desenharEtiqueta("Desconectado");

		this.repaint();
	}

	public void construirTelaConectado() {
		this.getContentPane().removeAll();

		// Connected allows Desconectar and Iniciar; the match screens allow only Reiniciar and
		// Abandonar.
		desenharMenu(false, true, true, false, false);

		desenharEtiqueta("Conectado");

		this.repaint();
	}

	public void construirTelaAguardando() {
		this.getContentPane().removeAll();

		desenharMenu(false, false, false, true, true);

		desenharFichas(posicao -> acaoAguardar(posicao));

		desenharPlacar();

		// The end-turn button is shown but disabled while waiting or flipping; only the selecting
		// screen enables it.
		desenharBotao(false);

		this.repaint();
	}

	public void construirTelaDesvirando() {
		this.getContentPane().removeAll();

		desenharMenu(false, false, false, true, true);

		desenharFichas(posicao -> acaoDesvirar(posicao));

		desenharPlacar();

		desenharBotao(false);

		this.repaint();
	}

	public void construirTelaSelecionando() {
		this.getContentPane().removeAll();

		desenharMenu(false, false, false, true, true);

		desenharFichas(posicao -> acaoSelecionar(posicao));

		desenharPlacar();

		desenharBotao(true);

		this.repaint();
	}

	private void desenharFrame() {
		this.setSize(getLarguraTela(), getAlturaTela());
		this.setVisible(true);
		// A null layout makes every setBounds call place components at exact pixel positions.
		this.setLayout(null);
		this.getContentPane().setBackground(Color.black);
	}

	private int desenharMenu(boolean conectar, boolean desconectar, boolean iniciar, boolean reiniciar,
			boolean abandonar) {

		JMenuBar menuBar = new JMenuBar();
		// A new menu bar replaces the previous one on each redraw.
		this.setJMenuBar(menuBar);

		JMenu menu = new JMenu("Menu");
		menuBar.add(menu);

		JMenuItem menuItemConectar = new JMenuItem("Conectar");
		menuItemConectar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				acaoConectar();
			}
		});
		menuItemConectar.setEnabled(conectar);
		menu.add(menuItemConectar);

		JMenuItem menuItemDesconectar = new JMenuItem("Desconectar");
		menuItemDesconectar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				acaoDesconectar();
			}
		});
		menuItemDesconectar.setEnabled(desconectar);
		menu.add(menuItemDesconectar);

		JMenuItem menuItemIniciar = new JMenuItem("Iniciar Partida");
		menuItemIniciar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				acaoIniciar();
			}
		});
		menuItemIniciar.setEnabled(iniciar);
		menu.add(menuItemIniciar);

		JMenuItem menuItemReiniciar = new JMenuItem("Reiniciar Partida");
		menuItemReiniciar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				acaoReiniciar();
			}
		});
		menuItemReiniciar.setEnabled(reiniciar);
		menu.add(menuItemReiniciar);

		JMenuItem menuItemAbandonar = new JMenuItem("Abandonar Partida");
		menuItemAbandonar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				acaoAbandonar();
			}
		});
		menuItemAbandonar.setEnabled(abandonar);
		menu.add(menuItemAbandonar);

		return menuBar.getHeight();
	}

	private void desenharEtiqueta(String texto) {
		JTextPane label = new JTextPane();
		label.setText(texto);
		// The label fills the whole window, covering the area where the grid would be.
		label.setBounds(0, 0, getLarguraTela(), getAlturaTela());
		label.setEditable(false);

		StyledDocument style = label.getStyledDocument();
		SimpleAttributeSet align = new SimpleAttributeSet();
		StyleConstants.setAlignment(align, StyleConstants.ALIGN_CENTER);
		StyleConstants.setFontSize(align, 50);
		// Centred, 50-point paragraph style applied over the whole text.
		style.setParagraphAttributes(0, style.getLength(), align, false);
		label.setBackground(Color.black);
		label.setForeground(Color.white);
		add(label);
	}

	private void desenharFichas(Function<Integer, Interacao> acao) {
		// getFichas must hold at least QUANTIDADE_PECAS_X * QUANTIDADE_PECAS_Y = 35 tiles.
		for (int i = 0; i < QUANTIDADE_PECAS_X; i++)
			for (int j = 0; j < QUANTIDADE_PECAS_Y; j++) {

				// lambda deve ter um parâmetro final
				int iFicha = i;
				int jFicha = j;

				// The same listener goes on the panel and on the text label of a face-up tile,
				// since clicks over the label reach the label, not the panel under it.
				MouseListener mouseListener = new MouseListener() {
					@Override
					public void mouseClicked(MouseEvent evento) {
						// Column i and row j map to j * 7 + i; column 3, row 2 gives 17, the same
						// index used to read the tile below.
						Interacao interacao = acao.apply(jFicha * QUANTIDADE_PECAS_X + iFicha);
						controle.interagir(interacao);
					}

					@Override
					public void mousePressed(MouseEvent e) {
					}

					@Override
					public void mouseReleased(MouseEvent e) {
					}

					@Override
					public void mouseEntered(MouseEvent e) {
					}

					@Override
					public void mouseExited(MouseEvent e) {
					}
				};

				JPanel panel = new JPanel();
				// getXFicha(3) = 20 + 3 * 100 = 320; getYFicha(2) = 20 + 2 * 100 = 220.
				panel.setBounds(getXFicha(i), getYFicha(j), LARGURA_PECA, ALTURA_PECA);
				panel.addMouseListener(mouseListener);

				int posicao = j * QUANTIDADE_PECAS_X + i;
				Ficha ficha = controle.getFichas().get(posicao);
				// Face-down tiles are plain white; face-up ones show their sentence on the tile's
				// color.
				if (!ficha.getIsDesvirada()) {
					panel.setBackground(Color.white);
				} else {
					JTextPane label = new JTextPane();
					label.setText(ficha.getSentenca());
					label.setBounds(0, 0, LARGURA_PECA, ALTURA_PECA);
					label.setEditable(false);

					StyledDocument style = label.getStyledDocument();
					SimpleAttributeSet align = new SimpleAttributeSet();
					StyleConstants.setAlignment(align, StyleConstants.ALIGN_CENTER);
					style.setParagraphAttributes(0, style.getLength(), align, false);
					label.setBackground(ficha.getCor());
					label.addMouseListener(mouseListener);

					panel.setBackground(ficha.getCor());
					panel.add(label);
				}
				// A blue 3-pixel border marks selected tiles; others get a black one of the same
				// width.
				if (ficha.getIsSelecionada())
					panel.setBorder(BorderFactory.createLineBorder(Color.blue, 3));
				else
					panel.setBorder(BorderFactory.createLineBorder(Color.black, 3));

				// Removed tiles are still added but hidden, so the other tiles keep their grid
				// places.
				if (ficha.getIsRemovida())
					panel.setVisible(false);

				add(panel);
			}
	}

	private void desenharPlacar() {
		// The local scoreboard sits at the bottom left and the remote one at the bottom right; the
		// current player's panes turn green.
		Jogador jogadorLocal = this.controle.getJogadorLocal();
		Jogador jogadorRemoto = this.controle.getJogadorRemoto();
		Jogador jogadorAtual = this.controle.getJogadorAtual();

		JPanel placarJogadorLocal = new JPanel();
		placarJogadorLocal.setLayout(null);
		// Each scoreboard is 150 wide and 110 high: 75 for the number plus 35 for the name.
		placarJogadorLocal.setBounds(0, getYPlacar(), LARGURA_PLACAR, getAlturaPlacar());
		add(placarJogadorLocal);

		JTextPane placarJogadorLocalNome = new JTextPane();
		placarJogadorLocalNome.setText(jogadorLocal.getNome());
		placarJogadorLocalNome.setBounds(0, getYPlacarNome(), LARGURA_PLACAR, ALTURA_PLACAR_NOME);
		StyledDocument style = placarJogadorLocalNome.getStyledDocument();
		SimpleAttributeSet align = new SimpleAttributeSet();
		StyleConstants.setAlignment(align, StyleConstants.ALIGN_CENTER);
		style.setParagraphAttributes(0, style.getLength(), align, false);
		placarJogadorLocalNome.setEnabled(false);
		placarJogadorLocalNome.setDisabledTextColor(Color.black);
		placarJogadorLocal.add(placarJogadorLocalNome);

		JTextPane placarJogadorLocalNumero = new JTextPane();
		placarJogadorLocalNumero.setText(String.valueOf(jogadorLocal.getPontos()));
		placarJogadorLocalNumero.setBounds(0, getYPlacarNumero(), LARGURA_PLACAR, ALTURA_PLACAR_NUMERO);
		StyledDocument style2 = placarJogadorLocalNumero.getStyledDocument();
		SimpleAttributeSet align2 = new SimpleAttributeSet();
		StyleConstants.setAlignment(align2, StyleConstants.ALIGN_CENTER);
		StyleConstants.setFontSize(align2, 50);
		style2.setParagraphAttributes(0, style2.getLength(), align2, false);
		placarJogadorLocal.add(placarJogadorLocalNumero);
		placarJogadorLocalNumero.setEnabled(false);
		placarJogadorLocalNumero.setDisabledTextColor(Color.black);

		// Compares references, so it relies on Controle returning the same Jogador objects each
		// time.
		if (jogadorLocal == jogadorAtual) {
			placarJogadorLocalNome.setBackground(Color.green);
			placarJogadorLocalNumero.setBackground(Color.green);
		}

		placarJogadorLocal.repaint();

		JPanel placarJogadorRemoto = new JPanel();
		placarJogadorRemoto.setLayout(null);
		placarJogadorRemoto.setBounds(getXPlacarJogadorRemoto(), getYPlacar(), LARGURA_PLACAR, getAlturaPlacar());
		if (jogadorRemoto == jogadorAtual)
			placarJogadorRemoto.setBackground(Color.green);
		add(placarJogadorRemoto);

		JTextPane placarJogadorRemotoNome = new JTextPane();
		placarJogadorRemotoNome.setText(jogadorRemoto.getNome());
		placarJogadorRemotoNome.setBounds(0, getYPlacarNome(), LARGURA_PLACAR, ALTURA_PLACAR_NOME);
		StyledDocument style3 = placarJogadorRemotoNome.getStyledDocument();
		SimpleAttributeSet align3 = new SimpleAttributeSet();
		StyleConstants.setAlignment(align3, StyleConstants.ALIGN_CENTER);
		style3.setParagraphAttributes(0, style3.getLength(), align3, false);
		placarJogadorRemotoNome.setEnabled(false);
		placarJogadorRemotoNome.setDisabledTextColor(Color.black);
		placarJogadorRemoto.add(placarJogadorRemotoNome);

		JTextPane placarJogadorRemotoNumero = new JTextPane();
		placarJogadorRemotoNumero.setText(String.valueOf(jogadorRemoto.getPontos()));
		placarJogadorRemotoNumero.setBounds(0, getYPlacarNumero(), LARGURA_PLACAR, ALTURA_PLACAR_NUMERO);
		StyledDocument style4 = placarJogadorRemotoNumero.getStyledDocument();
		SimpleAttributeSet align4 = new SimpleAttributeSet();
		StyleConstants.setAlignment(align4, StyleConstants.ALIGN_CENTER);
		StyleConstants.setFontSize(align4, 50);
		style4.setParagraphAttributes(0, style4.getLength(), align4, false);
		placarJogadorRemoto.add(placarJogadorRemotoNumero);
		placarJogadorRemotoNumero.setEnabled(false);
		placarJogadorRemotoNumero.setDisabledTextColor(Color.black);

		if (jogadorRemoto == jogadorAtual) {
			placarJogadorRemotoNome.setBackground(Color.green);
			placarJogadorRemotoNumero.setBackground(Color.green);
		}

		placarJogadorRemoto.repaint();
	}

	private void desenharBotao(boolean ativo) {
		// Sits between the scoreboards: x = 150, width 746 - 2 * 150 = 446, same y and height as
		// them.
		JButton botaoExecutarJogada = new JButton("Finalizar Jogada");
		botaoExecutarJogada.setBounds(getXBotaoExecutar(), getYBotaoExecutar(), getLarguraBotaoExecutar(),
				getAlturaBotaoExecutar());

		botaoExecutarJogada.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Created fresh on each click; Controle.interagir sends it and applies it here.
				InteracaoPassar finalizacao = new InteracaoPassar();
				controle.interagir(finalizacao);
			}
		});
		botaoExecutarJogada.setEnabled(ativo);
		add(botaoExecutarJogada);
	}

	public String mostrarEntrada(String mensagem, String placeholder) {
		// The placeholder is the field's initial value.
		return JOptionPane.showInputDialog(this, mensagem, placeholder);
	}

	public void mostrarMensagem(String mensagem) {
		JOptionPane.showMessageDialog(this, mensagem);
	}

	private int getLarguraTela() {
		// Fixed width; the grid spans 20 + 7 * 100 - 10 + 20 = 730 pixels of it.
		return 746;
	}

	private int getAlturaTela() {
		// Margins, 5 rows of 100 less one gap, the 50 bar, the menu height, a 10 gap and the 110
		// scoreboard: 700 + alturaMenu.
		return MARGEM_Y + (ALTURA_PECA + ESPACAMENTO_Y) * QUANTIDADE_PECAS_Y - ESPACAMENTO_Y + MARGEM_Y + ALTURA_BARRA
				+ alturaMenu + ESPACAMENTO_Y + getAlturaPlacar();
	}

	private int getAlturaPlacar() {
		return ALTURA_PLACAR_NUMERO + ALTURA_PLACAR_NOME;
	}

	private int getXFicha(int posicao) {
		return MARGEM_X + posicao * (LARGURA_PECA + ESPACAMENTO_X);
	}

	private int getYFicha(int posicao) {
		return MARGEM_Y + posicao * (ALTURA_PECA + ESPACAMENTO_Y);
	}

	private int getYPlacar() {
		// Depends on the content pane's current height, so it is read again each time a screen is
		// built after the window is shown.
		return this.getContentPane().getHeight() - getAlturaPlacar();
	}

	private int getYPlacarNome() {
		// Inside the 110-high scoreboard the name sits at y = 75 and the number, from
		// getYPlacarNumero, at 0.
		return getAlturaPlacar() - ALTURA_PLACAR_NOME;
	}

	private int getYPlacarNumero() {
		return getAlturaPlacar() - ALTURA_PLACAR_NOME - ALTURA_PLACAR_NUMERO;
	}

	private int getXPlacarJogadorRemoto() {
		// Right-aligned against the content pane's current width.
		return this.getContentPane().getWidth() - LARGURA_PLACAR;
	}

	private int getXBotaoExecutar() {
		return LARGURA_PLACAR;
	}

	private int getYBotaoExecutar() {
		return getYPlacar();
	}

	private int getLarguraBotaoExecutar() {
		return getLarguraTela() - LARGURA_PLACAR * 2;
	}

	private int getAlturaBotaoExecutar() {
		return getAlturaPlacar();
	}
}
